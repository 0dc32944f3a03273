package app.camera;

/**
 * Features that a licence can grant (com.codecorp.c_2.f).
 */
public enum LicenseFeature {
    multicode
}
