/*
 * Checked exception for failures of the product update execution service. It is created through
 * static newInstance factories that mirror the four standard Exception constructors.
 */
package de.galberex.anfe.product_update;

/**
 * An exception of the ProductUpdateExecutionService.
 */
public class ProductUpdateExecutionServiceException extends Exception {
	
	public static ProductUpdateExecutionServiceException newInstance() {
		return new ProductUpdateExecutionServiceException();
	}
	
	public static ProductUpdateExecutionServiceException newInstance(String message, Throwable cause) {
		return new ProductUpdateExecutionServiceException(message, cause);
	}
	
	public static ProductUpdateExecutionServiceException newInstance(String message) {
		return new ProductUpdateExecutionServiceException(message);
	}
	
	public static ProductUpdateExecutionServiceException newInstance(Throwable cause) {
		return new ProductUpdateExecutionServiceException(cause);
	}
	
	/**
	 * Protected, so outside the package and its subclasses instances come only from the
	 * newInstance factories.
	 */
	protected ProductUpdateExecutionServiceException() {
		
	}
	
	protected ProductUpdateExecutionServiceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	protected ProductUpdateExecutionServiceException(String message) {
		super(message);
	}
	
	protected ProductUpdateExecutionServiceException(Throwable cause) {
		super(cause);
	}
}
