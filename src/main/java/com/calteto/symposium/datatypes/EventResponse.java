/*
 * Deserializes an event JSON object into the Event model plus its nested lists. Scalar fields are
 * renamed on the way in and handed to the parent setters: date_ini and date_end become the start
 * and end dates, and registration_url becomes the inscription URL. The dates, sponsors, schedule
 * and speakers arrays are decoded into their own response types and kept in this subclass. Keys
 * the constructor does not name are dropped by the ignoreUnknown setting.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Event;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventResponse extends Event {

    //#####################################################
    //## VARIABLES
    //#####################################################

    @JsonProperty("dates") private List<DateResponse> dates;
    /**
     * The field annotations repeat the constructor keys, so a serialized event carries these lists
     * under the same names they were read from.
     */
    @JsonProperty("sponsors") private List<SponsorResponse> sponsors;
    @JsonProperty("schedule") private List<ScheduleResponse> schedule;
    @JsonProperty("speakers") private List<SpeakerResponse> speakers;

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public EventResponse(@JsonProperty("id") int id,
                         @JsonProperty("date_ini") long dateStart,
                         @JsonProperty("date_end") long dateEnd,
                         @JsonProperty("title") String title,
                         @JsonProperty("lat") float lat,
                         @JsonProperty("lng") float lng,
                         @JsonProperty("place") String place,
                         @JsonProperty("website") String web,
                         @JsonProperty("description") String description,
                         @JsonProperty("dates") List<DateResponse> dates,
                         @JsonProperty("sponsors") List<SponsorResponse> sponsors,
                         @JsonProperty("schedule") List<ScheduleResponse> schedule,
                         @JsonProperty("speakers") List<SpeakerResponse> speakers,
                         @JsonProperty("registration_url") String inscription_url) {
        // The JSON id becomes the model's code; under Jackson's defaults a key absent from the
        // JSON arrives here as 0 for numbers and null for strings.
        setCode(id);
        setDateIni(dateStart);
        setDateEnd(dateEnd);
        setTitle(title);
        setLat(lat);
        setLng(lng);
        setPlace(place);
        setWebsite(web);
        setDescription(description);
        setInscription_url(inscription_url);
        // The lists are stored as given, with no null check, so getDates and the other list
        // getters return null when the JSON had no such array.
        this.dates = dates;
        this.sponsors = sponsors;
        this.schedule = schedule;
        this.speakers = speakers;
    }

    //#####################################################
    //## GETTERS AND SETTERS
    //#####################################################

    public List<DateResponse> getDates() {
        return dates;
    }

    public void setDates(List<DateResponse> dates) {
        this.dates = dates;
    }

    public List<SponsorResponse> getSponsors() {
        return sponsors;
    }

    public void setSponsors(List<SponsorResponse> sponsors) {
        this.sponsors = sponsors;
    }

    public List<ScheduleResponse> getSchedule() {
        return schedule;
    }

    public void setSchedule(List<ScheduleResponse> schedule) {
        this.schedule = schedule;
    }

    public List<SpeakerResponse> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<SpeakerResponse> speakers) {
        this.speakers = speakers;
    }
}
