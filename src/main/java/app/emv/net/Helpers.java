package app.emv.net;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated.
 */
public final class Helpers {

  /**
   * No instance for utility class.
   */
  private Helpers() {}
}
