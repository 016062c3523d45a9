/*
 * Fixed product names and web addresses that identify this frontend and its core product, served
 * by static methods of a class that cannot be instantiated.
 */
package de.galberex.anfe.application;

public final class ApplicationProperties {

    public static String productName() { return "anynodefe"; }

    public static String productFriendlyName() {
        return "anynode Frontend";
    }

    public static String productWebsite() {
        return "https://www.vendor.example";
    }

    public static String userExperienceProgramWebsite() {
        return "https://www.vendor.example/user-experience-program/";
    }

    public static String coreProductName() {
        return "anynode";
    }

    public static String coreProductFriendlyName() {
        return "anynode";
    }

    private ApplicationProperties() { }
}
