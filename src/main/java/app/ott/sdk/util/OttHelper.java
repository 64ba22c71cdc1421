/*
 * Static helpers for the OTT flows: checks on card numbers, card expiry, emails and French mobile
 * numbers; date arithmetic for subscription end dates and validity windows; device descriptions
 * built from Build and Settings; assembly of OttOffer and OttVoucher objects from voucher
 * web-service responses; and string utilities. parseDuration turns the voucher period into the
 * Duration that buildVoucher stores, and computeEndDate consumes a Duration.Periodicity of the
 * same kind. The three SimpleDateFormat fields are shared static instances used by isFutureDate,
 * computeEndDate and isValidityActive.
 */
package app.ott.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import app.ott.ws.api.OttService;

import com.welvelia.android.selfcare.ott.helpers.basket.Duration;
import com.welvelia.android.selfcare.ott.model.ott.OttDevice;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.model.ott.OttProduct;
import com.welvelia.android.selfcare.ott.model.ott.OttValidity;
import com.welvelia.android.selfcare.ott.model.ott.OttVoucher;
import com.welvelia.android.selfcare.ott.ws.ott.common.DeviceInfo;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.Subscription;
import com.welvelia.android.selfcare.ott.ws.ott.subscriptions.SubscriptionItem;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.ProductDetails;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.SubscriptionMetaData2;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherCampaign;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherData;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherInfo;
import com.welvelia.android.selfcare.ott.ws.ott.voucher.VoucherStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class OttHelper {

  private static final Logger logger = LoggerFactory.getLogger(OttHelper.class);

  /**
   * Parses the from and to bounds in isValidityActive; it is public, so the same instance can also
   * be used outside this class.
   */
  public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Output format of computeEndDate: day and month only, with no year.
   */
  private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM");
  /**
   * Parses four-digit card expiry strings, month then two-digit year, in isFutureDate.
   */
  private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMyy");

  /**
   * Luhn check from the rightmost digit, doubling every second one. For "79927398713" the
   * undoubled digits sum to 42 and the doubled ones (1, 8, 3, 2, 9 giving 2, 7, 6, 4, 9) sum to
   * 28, for a total of 70, so it is valid. The parseLong call rejects null, empty and non-numeric
   * strings before the loop.
   */
  public static boolean isLuhnValid(String luhnNumber) {
    try {
      Long.parseLong(luhnNumber);
    } catch (NumberFormatException e) {
      return false;
    }

    int j;
    int sum = 0;
    boolean isSecondDigit = false;

    for (int i = luhnNumber.length() - 1; i >= 0; i--) {
      j = Integer.parseInt(luhnNumber.substring(i, i+1));

      if (isSecondDigit) {
        j = j * 2;
        if(j > 9) {
          // For doubled values 10 to 18 this equals subtracting 9: for example, 8 doubled is 16,
          // giving 7.
          j = (j % 10) + 1;
        }
      }

      sum += j;
      isSecondDigit = !isSecondDigit;
    }

    return (sum % 10 == 0);
  }

  /**
   * Only month and year are parsed, so the date is midnight on the first day of that month; an
   * unparsable string returns false.
   */
  public static boolean isFutureDate(String date) {
    try {
      final Date parsedDate = monthYearFormat.parse(date);
      return parsedDate.after(new Date());
    }catch(ParseException e) {
      return false;
    }
  }

  /**
   * Moves today forward by occurence units of the periodicity and formats the result as dd/MM;
   * FOREVER returns today's day and month unchanged. A null periodicity throws from the switch.
   */
  public static String computeEndDate(Duration.Periodicity periodicity, int occurence) {
    Calendar calendar = Calendar.getInstance();
    switch(periodicity) {
      case DAILY:
        calendar.add(Calendar.DAY_OF_MONTH, occurence);
        break;
      case MONTHLY:
        calendar.add(Calendar.MONTH, occurence);
        break;
      case YEARLY:
        calendar.add(Calendar.YEAR, occurence);
        break;
      case FOREVER:
        break;
    }
    return dayMonthFormat.format(calendar.getTime());
  }

  @Nullable
  public static OttDevice buildDeviceDetails() {
    // A SecurityException from getSerial() drops the whole device, so callers get null rather than
    // a device without a serial.
    try {
      final OttDevice.OttDeviceBuilder builder = OttDevice.builder()
              .setConstructor(Build.MANUFACTURER)
              .setModel(Build.MODEL);

      String serial = "";
      // Up to API 25 the static Build.SERIAL field is read; later levels use the getSerial() call.
      if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
        serial = Build.SERIAL;
      }else {
        //.. Build.getSerial() may throw a SecurityException
        serial = Build.getSerial();
      }
      builder.setSerialNumber(serial);
      return builder.build();

    }catch(SecurityException e) {
      //.. On some device access to serial might be restricted ..
      return null;
    }
  }

  /**
   * The domain is everything after the first '@', or the whole string when there is none. It is
   * compared exactly, including case, against the operator list, and anything not listed counts as
   * external.
   */
  public static Boolean isExternalEmail(String email) {
    final String domain = email.substring(email.indexOf("@") + 1);
    List<String> operatorDomains = Arrays.asList("provider-a.example", "provider-b.example", "provider-c.example", "provider-d.example", "provider-e.example", "provider-f.example");
    return !operatorDomains.contains(domain);
  }

  /**
   * Ten digits starting with 06 or 07, for example "0612345678". It is used with matches(), so the
   * whole trimmed value must fit.
   */
  public static final Pattern FRENCH_MOBILE_PATTERN = Pattern.compile("(0[67][0-9]{8})");

  public static boolean isValidEmail(String value) {
    if(!TextUtils.isEmpty(value)) {
      value = value.trim();
      return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }else {
      return false;
    }
  }

  /**
   * Swaps the leading 0 for the +33 prefix, so "0612345678" becomes "+33612345678"; invalid input
   * gives null.
   */
  public static String toFrenchPhone(String phone) {
    if(isValidFrenchMobile(phone)) {
      return "+33" + phone.substring(1);
    }else {
      return null;
    }
  }

  public static boolean isValidFrenchMobile(String value) {
    if(!TextUtils.isEmpty(value)) {
      value = value.trim();
      return FRENCH_MOBILE_PATTERN.matcher(value).matches();
    }else {
      return false;
    }
  }

  /**
   * A null validity counts as active. Each bound that fails to parse is ignored, and when neither
   * bound is usable the result is false. Both comparisons are strict, and a to date parses to
   * midnight at the start of that day.
   */
  public static boolean isValidityActive(OttValidity validity) {
    if(validity == null) {
      return true;
    }else {
      final Date now = new Date();
      Date from;
      Date to;
      try {
        from = isoDateFormat.parse(validity.getFrom());
      }catch(ParseException e) {
        from = null;
      }
      try {
        to = isoDateFormat.parse(validity.getTo());
      }catch(ParseException e) {
        to = null;
      }

      if(from != null && to != null) {
        return now.after(from) && now.before(to);
      }else if(from != null) {
        return now.after(from);
      }else if(to != null) {
        return now.before(to);
      }else {
        return false;
      }
    }
  }

  /**
   * Combines manufacturer and model with the ANDROID_ID read through the given context's content
   * resolver.
   */
  public static DeviceInfo buildDeviceInfo(Context context) {
    final String brand = android.os.Build.MANUFACTURER;
    final String model = android.os.Build.MODEL;
    String deviceId = "";

    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    return new DeviceInfo(brand, model, deviceId, androidId);
  }

  public static Spanned fromHtml(String input) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
    }else {
      return Html.fromHtml(input);
    }
  }

  /**
   * A null product yields an offer without a product; the voucher is null when both campaign and
   * status are null.
   */
  public static OttOffer buildOffer(ProductDetails productDetails, VoucherCampaign voucherCampaign, VoucherInfo voucherInfo, VoucherStatus voucherStatus) {
    return OttOffer.builder()
            .setProduct(productDetails != null ? productDetails.toOttProduct() : null)
            .setVoucher(buildVoucher(productDetails, voucherCampaign, voucherInfo, voucherStatus))
            .build();
  }

  /**
   * The voucher of an offer: ids of the campaign (or of the product), then the campaign's voucher
   * data (description, amount, duration, validity, billing flags), then the code and state of
   * the voucher itself. Without voucher and campaign there is no voucher.
   */
  public static OttVoucher buildVoucher(ProductDetails productDetails, VoucherCampaign voucherCampaign, VoucherInfo voucherInfo, VoucherStatus voucherStatus) {
    if(voucherCampaign == null && voucherStatus == null) {
      return null;
    }
    final OttVoucher.OttVoucherBuilder builder = OttVoucher.builder();
    // Product ids and description go in first so that the campaign's values, set next, override
    // them.
    if(productDetails != null) {
      builder.setCatalogId(productDetails.getCatalogId()).setServiceId(productDetails.getServiceId()).setProductId(productDetails.getProductId())
              .setDescription(productDetails.getDescription());
    }
    if(voucherCampaign != null) {
      builder.setCatalogId(voucherCampaign.getCatalogId())
              .setServiceId(voucherCampaign.getServiceId())
              .setProductId(voucherCampaign.getProductId())
              .setVoucher(Boolean.TRUE.equals(voucherCampaign.getVoucher()));
      final VoucherData data = voucherCampaign.getVoucherData();
      if(data != null) {
        // The voucher data's description replaces the product's even when it is null; the period
        // string goes through parseDuration.
        builder.setDescription(data.getDescription())
                .setRelativeAmount(data.getRelativeAmount())
                .setDuration(parseDuration(data.getPeriod()))
                .setValidity(data.getValidity() != null ? data.getValidity().toValidity() : null);
        final SubscriptionMetaData2 metaData = data.getSubscriptionMetaData();
        if(metaData != null) {
          builder.setValidBillingStatus(Boolean.TRUE.equals(metaData.getValidBillingStatus()))
                  .setAutoUnsubscribe(Boolean.TRUE.equals(metaData.getAutoUnsubscribe()));
        }
      }
    }
    if(voucherStatus != null) {
      builder.setVoucherOrPromoCode(voucherStatus.getCode())
              .setUsed(Boolean.TRUE.equals(voucherStatus.getUsed()));
      // The status's voucher flag overrides the campaign's only when the status carries one.
      if(voucherStatus.getVoucher() != null) {
        builder.setVoucher(voucherStatus.getVoucher());
      }
    }
    return builder.build();
  }

  /**
   * Returns everything after "?token=", so later parameters stay attached: "a/b?token=abc&z=1"
   * gives "abc&z=1". A token that is not the first query parameter is not found.
   */
  public static String extractToken(String inAppUrl) {
    final int tokenIndex = inAppUrl.indexOf("?token=");
    if(tokenIndex < 0) {
      return null;
    }else {
      return inAppUrl.substring(tokenIndex + "?token=".length());
    }

  }

  /**
   * The first item whose catalog, service and product ids all equal the product's wins. Any
   * exception, such as from a null list or a null id on the product, is swallowed and gives null.
   */
  public static SubscriptionItem findMatchingSubscriptionItem(OttProduct product, List<SubscriptionItem> subscription) {
    try {
      for (SubscriptionItem item : subscription) {
        if (
                product.getCatalogId().equals(item.getCatalogId())
                        && product.getServiceId().equals(item.getServiceId())
                        && product.getProductId().equals(item.getProductId())
                ) {
          return item;
        }
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Uses the same matching rule as findMatchingSubscriptionItem, applied to Subscription objects.
   */
  public static Subscription findMatchingSubscription(OttProduct product, List<Subscription> subscription) {
    try {
      for (Subscription item : subscription) {
        if (
                product.getCatalogId().equals(item.getCatalogId())
                        && product.getServiceId().equals(item.getServiceId())
                        && product.getProductId().equals(item.getProductId())
                ) {
          return item;
        }
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Reads a "P<number><unit>" string: "P12M" gives 12 MONTHLY and "P1Y" gives 1 YEARLY, while null
   * or empty gives FOREVER. A middle part that is not a plain integer, as in "P1Y2M", leaves the
   * occurence unset but still takes the last letter as the unit. An unknown unit, or a string not
   * starting with P, leaves the periodicity unset.
   */
  @NonNull
  public static Duration parseDuration(String isoDuration) {
    final Duration duration = new Duration();
    if(TextUtils.isEmpty(isoDuration)) {
      duration.setPeriodicity(Duration.Periodicity.FOREVER);
    }else if(isoDuration.length() >= 3 && isoDuration.startsWith("P")) {
      try {
        duration.setOccurence(Integer.parseInt(isoDuration.substring(1, isoDuration.length() - 1)));
      }catch(NumberFormatException e) {
      }
      final String period = isoDuration.substring(isoDuration.length() - 1);
      if(period.equals("Y")) {
        duration.setPeriodicity(Duration.Periodicity.YEARLY);
      }else if(period.equals("M")) {
        duration.setPeriodicity(Duration.Periodicity.MONTHLY);
      }else if(period.equals("D")) {
        duration.setPeriodicity(Duration.Periodicity.DAILY);
      }
    }
    return duration;
  }

  public static String addHttpScheme(String url) {
    if(!TextUtils.isEmpty(url)) {
      if(url.startsWith("//")) {
        url = "http:" + url;
      }
    }
    return url;
  }

  public static String joinWithSeparator(Collection<?> collection, String separator) {
    return joinWrapped(collection, separator, "", "");
  }

  /**
   * Wraps each element in prefix and suffix and puts the separator only between elements: ["a",
   * "b"] with ", " and single quotes gives "'a', 'b'". A null or empty collection returns null,
   * not an empty string.
   */
  public static String joinWrapped(Collection<?> collection, String separator, String prefix, String suffix) {
    if(collection == null || collection.isEmpty()) {
      return null;
    }else {
      final StringBuilder sb = new StringBuilder();
      final Iterator<?> iterator = collection.iterator();
      while(iterator.hasNext()) {
        sb.append(prefix);
        sb.append(iterator.next());
        sb.append(suffix);
        if (iterator.hasNext()) {
          sb.append(separator);
        }
      }
      return sb.toString();
    }
  }

  /**
   * CMS_CATALOG always enables it; every other offer type, including null, follows modeFlag.
   */
  public static boolean isCmsCatalogEnabled(OttService.OfferType offerType, boolean modeFlag) {
    return offerType == OttService.OfferType.CMS_CATALOG ? true : modeFlag;
  }


}
