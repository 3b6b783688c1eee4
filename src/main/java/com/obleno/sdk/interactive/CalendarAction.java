/*
 * Turns the ad's parameters into an INSERT intent on the calendar events table, so a calendar app
 * opens with the event prefilled. Title, beginTime and endTime are required; description, all-day
 * flag, location, availability, attendee mail and a recurrence rule are added only when their keys
 * are present. The parameter key names are kept in fields set by the constructor, and perform
 * reads every value from request.params through them before starting the activity, reporting
 * "presented" and finishing.
 */
package com.obleno.sdk.interactive;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.obleno.sdk.interactive.base.InteractiveAction;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;

import java.util.Map;

public final class CalendarAction extends InteractiveAction {
    /**
     * Names under which perform looks up each value in request.params; they are assigned in the
     * constructor.
     */
    private String titleKey;
    private String descriptionKey;
    private String beginTimeKey;
    private String endTimeKey;
    private String locationKey;
    private String availabilityKey;
    private String emailKey;
    private String allDayKey;
    private String repeatCountKey;
    private String repeatFrequencyKey;

    public CalendarAction(FinishedElement element) {
        super(element);
        this.titleKey = "title";
        this.descriptionKey = "description";
        this.beginTimeKey = "beginTime";
        this.endTimeKey = "endTime";
        this.locationKey = "eventLocation";
        this.availabilityKey = "availability";
        this.emailKey = "mail";
        this.allDayKey = "allDay";
        this.repeatCountKey = "rCount";
        this.repeatFrequencyKey = "rFreq";
    }

    @Override
    public final void perform(Context context) {
        Map<String, String> parameters = this.request.params;
        if (parameters.containsKey(this.titleKey) && parameters.containsKey(this.beginTimeKey) && parameters.containsKey(this.endTimeKey)) {
            // The begin and end extras reuse the parameter key names, so changing those key fields
            // also changes the extra names. Both times must parse as long values; otherwise the
            // action fails.
            Intent calendarIntent;
            // Unlike the begin and end extras, the title and every optional extra use fixed extra
            // names, so only their lookup follows the key fields.
            try {
                calendarIntent = (new Intent("android.intent.action.INSERT")).setData(CalendarContract.Events.CONTENT_URI).putExtra(this.beginTimeKey, Long.parseLong(parameters.get(this.beginTimeKey))).putExtra(this.endTimeKey, Long.parseLong(parameters.get(this.endTimeKey))).putExtra("title", parameters.get(this.titleKey));
            } catch (NumberFormatException e) {
                Logger.debug(LogChannel.ERRORS, "InteractiveAds", " Invalid beginTime or endTime in Ad");
                this.failAndFinish();
                return;
            }
            if (parameters.containsKey(this.descriptionKey)) {
                calendarIntent.putExtra("description", parameters.get(this.descriptionKey));
            }

            if (parameters.containsKey(this.allDayKey)) {
                // Boolean.valueOf gives true only for "true" in any case; any other text, such as
                // "1" or "yes", gives false.
                calendarIntent.putExtra("allDay", Boolean.valueOf(parameters.get(this.allDayKey)));
            }

            if (parameters.containsKey(this.locationKey)) {
                calendarIntent.putExtra("eventLocation", parameters.get(this.locationKey));
            }

            if (parameters.containsKey(this.availabilityKey)) {
                // The match is exact and case-sensitive, so "Busy" or "TENTATIVE" also end up as
                // AVAILABILITY_BUSY.
                String availability = parameters.get(this.availabilityKey);
                int availabilityValue;
                // Any unknown availability string falls through to AVAILABILITY_BUSY, the same as "busy".
                switch (availability) {
                    case "tentative":
                        availabilityValue = CalendarContract.Events.AVAILABILITY_TENTATIVE;
                        break;
                    case "available":
                        availabilityValue = CalendarContract.Events.AVAILABILITY_FREE;
                        break;
                    case "busy":
                    default:
                        availabilityValue = CalendarContract.Events.AVAILABILITY_BUSY;
                        break;
                }

                // Availability is passed as the CalendarContract integer constant, not as the ad's
                // string.
                calendarIntent.putExtra("availability", availabilityValue);
            }

            if (parameters.containsKey(this.emailKey)) {
                calendarIntent.putExtra("android.intent.extra.EMAIL", parameters.get(this.emailKey));
            }

            // Builds an RRULE-style string from rFreq and rCount, e.g. rFreq "WEEKLY" and rCount
            // "4" give "FREQ=WEEKLY;COUNT=4"; both values are inserted as given, unchecked.
            String recurrenceRule = null;
            if (parameters.containsKey(this.repeatFrequencyKey)) {
                recurrenceRule = "FREQ=" + parameters.get(this.repeatFrequencyKey);
            }

            // A count only extends an existing frequency rule
            if (recurrenceRule != null && parameters.containsKey(this.repeatCountKey)) {
                recurrenceRule = recurrenceRule + ";COUNT=" + parameters.get(this.repeatCountKey);
            }

            if (recurrenceRule != null) {
                calendarIntent.putExtra("rrule", recurrenceRule);
            }

            // The context is the application's, not an Activity: starting from it needs a new task.
            calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(calendarIntent);
            this.reportEvent("presented");
            this.finish();
        } else {
            // Reached when any of title, beginTime or endTime is absent; no intent is built.
            Logger.debug(LogChannel.ERRORS, "InteractiveAds", " Required parameters missing from Ad");
            this.failAndFinish();
        }
    }
}
