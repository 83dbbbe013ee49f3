/*
 * Deserializes an event JSON object into the MyEvent model together with its dates, sponsors,
 * schedule, speakers and attendees arrays. The scalar fields pass through the parent setters, with
 * date_ini and date_end as the start and end dates. The five arrays are decoded into their
 * response types and held in this subclass. Compared with EventResponse it reads an attendees
 * array and takes no registration_url key, so that key is ignored like any other unknown field.
 */
package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.MyEvent;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyEventResponse extends MyEvent {

    //#####################################################
    //## VARIABLES
    //#####################################################

    @JsonProperty("dates") private List<DateResponse> dates;
    @JsonProperty("sponsors") private List<SponsorResponse> sponsors;
    @JsonProperty("schedule") private List<ScheduleResponse> schedule;
    @JsonProperty("speakers") private List<SpeakerResponse> speakers;
    /**
     * attendees is the one list this class adds over EventResponse; each element is built by
     * AttendeeResponse from its id, name and email.
     */
    @JsonProperty("attendees") private List<AttendeeResponse> attendees;

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public MyEventResponse(@JsonProperty("id") int id,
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
                         @JsonProperty("attendees") List<AttendeeResponse> attendees) {

        // The JSON id is stored as the model's code; with Jackson's defaults a missing number
        // arrives as 0 and a missing string as null.
        setCode(id);
        setDateIni(dateStart);
        setDateEnd(dateEnd);
        setTitle(title);
        setLat(lat);
        setLng(lng);
        setPlace(place);
        setWebsite(web);
        setDescription(description);
        // The lists are kept by reference and are null when their array is absent from the JSON,
        // so callers of the getters must allow for that.
        this.dates = dates;
        this.sponsors = sponsors;
        this.schedule = schedule;
        this.speakers = speakers;
        this.attendees = attendees;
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

    /**
     * Returns the attendee list as decoded, or whatever was last passed to setAttendees.
     */
    public List<AttendeeResponse> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<AttendeeResponse> attendees) {
        this.attendees = attendees;
    }
}
