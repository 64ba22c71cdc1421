/*
 * Maps a production URL to the host of the chosen environment. PROD returns the URL unchanged and
 * NOT_SUPPORTED returns an empty string. Each preproduction case swaps one of two known production
 * hosts for its own. A URL matching neither host falls through to the next case and at the end
 * comes back unchanged.
 */
package app.net.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Classe de réecriture d'URL sur les APIS web
 */

public class UrlRewriter {

   private static final Logger LOGGER = LoggerFactory.getLogger(UrlRewriter.class);

   public static String rewriteUrl(String entryUrl, Environment2 env, String profil) {


       // env must not be null, because a switch on a null enum throws NullPointerException.
       switch (env) {
           case PROD:
               return entryUrl;
           case PREPROD_FUTPSW:
               // For the UPSLight profile the path is moved to its staging form first. That path
               // rewrite is kept even when the host is not replaced afterwards.
               if (profil != null && profil.equals("UPSLight")) {
                   if (entryUrl.contains("rest/moncompte")){
                       entryUrl = entryUrl.replace("rest/moncompte", "staging-rest/moncompte");
                   }
               }
               if (entryUrl.contains("account.carrier.example")) {
                   return entryUrl.replace("account.carrier.example", "preprod-a.carrier.example");
               } else if (entryUrl.contains("www.carrier.example")) {
                   return entryUrl.replace("www.carrier.example", "preprod-a.carrier.example");
               }
               // falls through to the next environments
           case PREPROD_CMS:
               if (entryUrl.contains("account.carrier.example")) {
                   return entryUrl.replace("account.carrier.example", "preprod-b.carrier.example");
               } else if (entryUrl.contains("www.carrier.example")) {
                   return entryUrl.replace("www.carrier.example", "preprod-b.carrier.example");
               }
               // falls through

           case IPP:
               if (entryUrl.contains("account.carrier.example")) {
                   // The IPP hosts are reached over http, so each "https" in the URL becomes
                   // "http".
                   return entryUrl.replace("account.carrier.example", "account-ipp.carrier.example").replace("https", "http");
               } else if (entryUrl.contains("www.carrier.example")) {
                   return entryUrl.replace("www.carrier.example", "www-ipp.carrier.example").replace("https", "http");
               }
               // an URL on another host is left unchanged
               return entryUrl;

           case NOT_SUPPORTED:
               return "";
           default:
               return entryUrl;
       }
   }

}
