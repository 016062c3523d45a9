/*
 * Builds the web paths of the app's static resources from nested prefixes, each getter joining its
 * parent directory to a fixed tail.
 */
package de.galberex.anfe.servlets;

public class WebPaths {

    public static String getAppDir() {
        return "/app/";
    }

    public static String getAppScript() {
        // Gives /app/app.nocache.js, which sits directly in the app directory rather than under
        // public.
        return getAppDir()+"app.nocache.js";
    }

    public static String getPublicDir() {
        // Every public resource sits under /app/public/, so changing getAppDir moves all of them
        // at once.
        return getAppDir()+"public/";
    }

    public static String getImagesDir() {
        return getPublicDir()+"images/";
    }

    public static String getFilesDir() {
        return getPublicDir()+"files/";
    }

    public static String getCss() {
        return getPublicDir()+"main.css";
    }

    public static String getFavIcon() {
        return getPublicDir()+"favicon.ico";
    }

    public static String getApplicationLogoBigRelative() {
        return "anynode_logo/big.png";
    }

    public static String getApplicationBigLogo() {
        // Example: getImagesDir gives /app/public/images/, so this returns
        // /app/public/images/anynode_logo/big.png; each Relative getter gives the same tail
        // without the directory.
        return getImagesDir()+getApplicationLogoBigRelative();
    }

    public static String getApplicationLogoRelative() {
        return "anynode_logo/default.jpg";
    }

    public static String getApplicationLogo() {
        return getImagesDir()+getApplicationLogoRelative();
    }

    public static String getApplicationLogoSmallRelative() {
        return "anynode_logo/small.jpg";
    }

    public static String getApplicationLogoSmall() {
        return getImagesDir()+getApplicationLogoSmallRelative();
    }

    /**
     * The galberex logo paths are built from the images directory in the same way.
     */
    public static String getGalbeRexLogoRelative() {
        return "galberex_logo/default.jpg";
    }

    public static String getGalbeRexLogo() {
        return getImagesDir()+getGalbeRexLogoRelative();
    }

    public static String getGalbeRexLogoSmallRelative() {
        return "galberex_logo/small.jpg";
    }

    public static String getGalbeRexLogoSmall() {
        return getImagesDir()+getGalbeRexLogoSmallRelative();
    }

}
