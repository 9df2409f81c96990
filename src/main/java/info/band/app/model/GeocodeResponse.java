/*
 * Gson fills these public fields from the JSON reply by name or by the given serialized names; a
 * key absent from the reply leaves its field null.
 */
package info.band.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the maps geocode API, read through Gson.
 */
public class GeocodeResponse {
    public String status;
    public List<GeocodeResult> results;

    public static class GeocodeResult {
        @SerializedName("address_components")
        public List<AddressComponent> addressComponents;
    }

    public static class AddressComponent {
        @SerializedName("long_name")
        public String longName;
        @SerializedName("short_name")
        public String shortName;
        public String[] types;
    }
}
