/*
 * Decides how much of the content the current user may read. getStatus runs its checks in order
 * and returns at the first that settles the case. IAP free-content subscribers, apps with no login
 * URL, free items, and items or sections without a product code all get SL_SUBSCRIBED. A logged-in
 * or authorised user otherwise gets SL_SUBSCRIBED when ProductsTable lists the product and
 * SL_LIMITED when it does not. Anyone else, or any failure, gets SL_NO_SUBSCRIPTION, and the two
 * short overloads pass null for the missing item or product code.
 */
package com.calvabex.loginmanager;

import android.content.Context;
import android.text.TextUtils;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.ProductsTable;
import com.calvabex.iap.IABConfig;
import com.calvabex.utils.ConfigPrefs.AppPrefs;
import com.calvabex.utils.ConfigPrefs.UserPrefs;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;

public class Subscription
{
    public static Status getStatus(final Context context, final String productCode)
    {
        return getStatus(context, null, productCode);
    }

    public static Status getStatus(final Context context, final ContentItem item)
    {
        return getStatus(context, item, null);
    }

    public static Status getStatus(final Context context, final ContentItem item, String productCode)
    {
        try
        {
            final UserPrefs userPrefs = new UserPrefs(context);

            // IAP subscribers to free content skip every later check, the login URL check
            // included.
            if(IABConfig.useIAP(context) && (new UserPrefs(context)).isSubscribedToFreeContent()) {
                return Status.SL_SUBSCRIBED;
            }

            String LOGIN_URL = new AppPrefs(context).getLoginUrl();
            if (TextUtils.isEmpty(LOGIN_URL))
                LOGIN_URL = new AppPrefs(context).getAuthenticationUrl();

            if (LOGIN_URL == null || LOGIN_URL.length() == 0) {  // If no LOGIN URL, i.e. no login required, we can read all articles
                return Status.SL_SUBSCRIBED;
            }

            // For a paid item, its section's product code replaces any passed-in code; if the
            // section is not found, the passed code stays.
            if(item != null) {  // if item is null, we are a section/container view

                if (!item.isPaid()) {  // free items can always be read
                    return Status.SL_SUBSCRIBED;
                }

                final NewsSection section = SectionHandler.getSection(item.getSectionID());
                if (section != null) {
                    productCode = section.mProductCode; // product code
                }
            }

            // The literal text "null", in any case, also counts as no product code.
            if(TextUtils.isEmpty(productCode) || productCode.equalsIgnoreCase("null")) { // no product required since product code not set
                return Status.SL_SUBSCRIBED;
            }

            if (userPrefs.isLoggedIn() || userPrefs.isLoggedInWithFacebook() || userPrefs.getAuthorisation()) { // section needs subscription, and we are logged in
                final ProductsTable productsTable = new ProductsTable();
                productsTable.readProductList();
                if (productsTable.isSubscribedProduct(productCode)) {
                    return Status.SL_SUBSCRIBED;
                } else {
                    // Being logged in without this product gives SL_LIMITED, not
                    // SL_NO_SUBSCRIPTION.
                    return Status.SL_LIMITED;
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no login flag is set, and also after any exception, so an error returns
        // SL_NO_SUBSCRIPTION.
        return Status.SL_NO_SUBSCRIPTION; // not logged in
    }

    public enum Status {
        SL_NO_SUBSCRIPTION, SL_LIMITED, SL_SUBSCRIBED
    }
}
