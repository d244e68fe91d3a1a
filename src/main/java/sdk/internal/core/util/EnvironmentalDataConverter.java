/*
 * Room type converters that store EnvironmentalData as a Gson JSON string; null becomes a NULL
 * column, and Gson turns a NULL column back into null.
 */
package sdk.internal.core.util;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

import eu.soltavia.findairble.utils.EnvironmentalData;

public class EnvironmentalDataConverter {
    @TypeConverter
    public static String fromEnvironmentalData(EnvironmentalData environmentalData) {
        return environmentalData == null ? null : new Gson().toJson(environmentalData);
    }

    @TypeConverter
    public static EnvironmentalData toEnvironmentalData(String json) {
        return new Gson().fromJson(json, EnvironmentalData.class);
    }
}
