package com.calteto.symposium.datatypes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.elnelor.model.Schedule;

/**
 * Jackson creates this through the annotated constructor. "id" becomes the code, the dates arrive
 * in epoch seconds, and unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleResponse extends Schedule {

    //#####################################################
    //## CONSTRUCTOR
    //#####################################################

    public ScheduleResponse(@JsonProperty("id") int id,
                            @JsonProperty("title") String title,
                            @JsonProperty("description") String description,
                            @JsonProperty("date_ini") long dateIni,
                            @JsonProperty("date_end") long dateEnd) {

        setCode(id);
        setTitle(title);
        setDescription(description);
        setDateIni(dateIni);
        setDateEnd(dateEnd);

    }

}
