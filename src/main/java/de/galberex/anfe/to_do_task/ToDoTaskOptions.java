/*
 * Common contract for task options: a type tag, an importance flag, and redeclared equality,
 * hashing and string methods.
 */
package de.galberex.anfe.to_do_task;

public interface
ToDoTaskOptions
{
  public String
  getOptionsType();

  public boolean
  isImportant();

  @Override
  public int
  hashCode();

  @Override
  public boolean
  equals(
    Object other);
  
  @Override
  public String
  toString();
}
