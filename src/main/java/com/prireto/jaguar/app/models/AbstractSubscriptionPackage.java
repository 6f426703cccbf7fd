/*
 * Base for a vehicle's subscription packages. It loads the packages saved for a VIN, maps a
 * package code to title and description string resources, and judges expiry from a date string
 * that subclasses supply. Subclasses provide getExpirationDate, getMatch and
 * subscriptionContainsAnyOfServices. The three expiry checks all read the date through
 * getExpirationDateAsLocalDate, so a missing or unreadable date counts as today. matchCode walks
 * the matches table in order and caches the first hit in match.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;

import timber.log.Timber;

import com.persistence.model.ORMQueryFactory;
import com.persistence.model.Entity;
import com.persistence.model.annotation.NotStored;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.interfaces.ISubscriptionPackage;
import com.prireto.jaguar.utils.DateUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

public abstract class AbstractSubscriptionPackage extends Entity implements ISubscriptionPackage {

    /**
     * Order matters because matchCode stops at the first pattern that fits, and Pattern.matches
     * must cover the whole code, which is why the patterns start and end with .*. Country-prefixed
     * entries sit above the general entries they overlap. For example, a code starting "USAD45E"
     * hits the second entry with its USA/CAN description, while the same code without that prefix
     * only reaches the general D45E entry near the end.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @NotStored
    public MatchedResource[] matches = new MatchedResource[]{
        new MatchedResource("CAN(D45E|011BJ).*", R.string.subscription_remoteNotInControl_title, R.string.subscription_remoteNotInControl_USACAN_description),
        new MatchedResource("USA(D45E|011BJ).*", R.string.subscription_remoteNotInControl_title, R.string.subscription_remoteNotInControl_USACAN_description),
        new MatchedResource(".*(D45A).*", R.string.subscription_remote_title, R.string.subscription_remote_description),
        new MatchedResource(".*(011BB|011BA).*", R.string.subscription_remote_title, R.string.subscription_remote_description),
        new MatchedResource("USA(011AE|D44A*).*", R.string.subscription_secure_title, R.string.subscription_secure_description_usa),
        new MatchedResource(".*(011AB|011AC|011AE|D44A).*", R.string.subscription_secure_title, R.string.subscription_secure_description),
        new MatchedResource(".*(D45C).*", R.string.subscription_remote_and_secure_title, R.string.subscription_remote_and_secure_description),
        new MatchedResource(".*(011AA|011AD).*", R.string.subscription_remote_and_secure_title, R.string.subscription_remote_and_secure_description),
        new MatchedResource("USA(011BE|D45D).*", R.string.subscription_protect_title, R.string.subscription_protect_description_usa),
        new MatchedResource(".*(D45D|011BE).*", R.string.subscription_protect_title, R.string.subscription_protect_description),
        new MatchedResource(".*(011BF|D47A|011DA).*", R.string.subscription_remote_premium_title, R.string.subscription_remote_premium_description),
        new MatchedResource(".*((TF2.*WIFI)|TEST).*", R.string.subscription_remote_title, R.string.subscription_remote_description),
        new MatchedResource(".*(A44D|025RC|A44J).*", R.string.subscription_pro_services_title, R.string.subscription_pro_services_description),
        new MatchedResource(".*(D45E|011BJ).*", R.string.subscription_remoteNotInControl_title, R.string.subscription_remoteNotInControl_description),
        new MatchedResource(".*(011CK).*", R.string.subscription_secure_tracker_pro_title, R.string.subscription_secure_tracker_pro_description),
    };

    /**
     * Result cached by matchCode; null until a code has matched.
     */
    @NotStored
    public MatchedResource match;

    /**
     * Returns the SubscribedPackage rows saved for the VIN and falls back to SubscriptionPackage
     * rows only when there are none, so the two kinds never share one list. The list is empty when
     * neither query returns a row.
     */
    public static List<AbstractSubscriptionPackage> getFetchedSubscriptions(Context context, String vin) {
        List<AbstractSubscriptionPackage> subscriptionPackages = new LinkedList<>();
        for (Iterator iterator = ORMQueryFactory.from(context, SubscribedPackage.class).where("vin = ?", new String[]{vin}).iterator(); iterator.hasNext(); ) {
            SubscribedPackage subscribedPackage = (SubscribedPackage) iterator.next();
            subscriptionPackages.add(subscribedPackage);
        }
        if (subscriptionPackages.isEmpty()) {
            for (Iterator iterator = ORMQueryFactory.from(context, SubscriptionPackage.class).where("vin = ?", new String[]{vin}).iterator(); iterator.hasNext(); ) {
                SubscriptionPackage subscriptionPackage = (SubscriptionPackage) iterator.next();
                subscriptionPackages.add(subscriptionPackage);
            }
        }
        return subscriptionPackages;
    }

    /**
     * True when the expiration date is today or within the next expiringSoonDays (30) days, the
     * last day included, and false once the date has passed. Example: a date 30 days ahead equals
     * the warning date, so the result is true; a date 31 days ahead leaves the warning date before
     * it, so the result is false.
     */
    @SuppressWarnings("RedundantIfStatement")
    public final boolean isSubscriptionPackageExpiring() {
        boolean result = true;

        LocalDate currentDate = new LocalDate();
        LocalDate expirationDate = getExpirationDateAsLocalDate();

        if (DateUtils.isSameDay(currentDate.toDate(), expirationDate.toDate())) {
            result = true;
        } else if (expirationDate.isBefore(currentDate)) {
            result = false;
        } else {
            LocalDate expirationWarningDate = currentDate.plusDays(expiringSoonDays);
            if (DateUtils.isSameDay(expirationWarningDate.toDate(), expirationDate.toDate())) {
                result = true;
            } else {
                result = expirationWarningDate.isAfter(expirationDate);
            }
        }
        return result;
    }

    /**
     * Look-ahead window, in days, used by isSubscriptionPackageExpiring.
     */
    static final int expiringSoonDays = 30;

    /**
     * Only a date strictly before today counts as expired, so a package ending today is not
     * expired here, while isSubscriptionPackageExpiring reports it as expiring.
     */
    public final boolean isExpired() {
        LocalDate now = new LocalDate();
        LocalDate expirationDate = getExpirationDateAsLocalDate();
        return expirationDate.isBefore(now);
    }

    /**
     * Days after expiry during which isExpiredLessThen180DaysAgo still returns true.
     */
    static final int expiredGraceDays = 180;

    /**
     * True from the expiration day through 180 days after it, both ends included; false while the
     * date is still ahead. Example: a package expired 10 days ago has its grace date 170 days
     * ahead, so the result is true; one expired 181 days ago has its grace date yesterday, so the
     * result is false.
     */
    @SuppressWarnings("RedundantIfStatement")
    public final boolean isExpiredLessThen180DaysAgo() {
        boolean result = true;

        LocalDate currentDate = new LocalDate();
        LocalDate expirationDate = getExpirationDateAsLocalDate();

        if (DateUtils.isSameDay(currentDate.toDate(), expirationDate.toDate())) {
            result = true;
        } else if (expirationDate.isAfter(currentDate)) {
            result = false;
        } else {
            LocalDate expirationGraceDate = expirationDate.plusDays(expiredGraceDays);
            if (DateUtils.isSameDay(currentDate.toDate(), expirationGraceDate.toDate())) {
                result = true;
            } else {
                result = currentDate.isBefore(expirationGraceDate);
            }
        }
        return result;
    }

    /**
     * Counts as remote when the subclass reports any one of these service codes.
     */
    @Override
    public boolean isRemoteSubscription() {
        return subscriptionContainsAnyOfServices(
                "ALOFF",
                "HBLF",
                "JL",
                "RDL",
                "RDU",
                "REOFF",
                "RHOFF",
                "REON",
                "RHON",
                "VHS",
                "RISM",
                "CP",
                "ECC"
        );
    }

    public abstract String getExpirationDate();

    public abstract MatchedResource getMatch();

    /**
     * The first entry of matches whose pattern fits the package code, kept in match; null when
     * none does.
     */
    protected MatchedResource matchCode(String code) {
        // Once match is set, later calls return it unchanged, even for a different code. A null
        // code skips the search and returns the cached value, which may be null.
        if (match == null && code != null) {
            for (MatchedResource candidate : matches) {
                if (candidate.isMatching(code)) {
                    match = candidate;
                    break;
                }
            }
        }
        return match;
    }

    public abstract boolean subscriptionContainsAnyOfServices(String... services);

    /**
     * A null date and a parse failure both yield today; the failure is also logged. An unknown
     * expiry therefore reads as expiring and within the grace window, but not as expired.
     */
    public LocalDate getExpirationDateAsLocalDate() {
        String expirationDate = getExpirationDate();
        LocalDate localDate;
        if (expirationDate == null) {
            localDate = new LocalDate();
        } else {
            try {
                localDate = new LocalDate(DateUtils.parseDate(expirationDate));
            } catch (Exception e) {
                Timber.e("Unable to parse expiry date for " + expirationDate);
                localDate = new LocalDate();
            }
        }
        return localDate;
    }

    /**
     * One row of the matches table: a regular expression over the package code, plus the title and
     * description string resource ids shown for it.
     */
    public static class MatchedResource {

        private String pattern;
        private int descriptionResource;
        private int titleResource;

        private MatchedResource(String pattern, int titleResource, int descriptionResource) {
            this.pattern = pattern;
            this.descriptionResource = descriptionResource;
            this.titleResource = titleResource;
        }

        /**
         * Needs a non-null string, since Pattern.matches rejects null input; matchCode checks for
         * null before calling. The pattern is compiled again on every call.
         */
        public boolean isMatching(String s) {
            return Pattern.matches(pattern, s);
        }

        public int getDescriptionResource() {
            return this.descriptionResource;
        }

        public int getTitleResource() {
            return titleResource;
        }
    }
}
