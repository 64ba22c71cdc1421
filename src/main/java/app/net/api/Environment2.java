package app.net.api;

/**
 *
 * Type d'environnement supporté
 */

public enum Environment2 {
  /**
   * Selects how UrlRewriter maps each URL.
   */
  PROD, PREPROD_CMS, PREPROD_FUTPSW, IPP, NOT_SUPPORTED;
}
