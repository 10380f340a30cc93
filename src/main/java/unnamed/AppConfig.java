package unnamed;

/**
 * Build-wide settings of the app; this build has none beyond the defaults.
 */
public final class AppConfig {
}
