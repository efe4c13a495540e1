package com.mitetia.sdk.configuration;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 *
 * Configuration file loading
 * <p/>
 *
 * abstract class for loading configuration files
 */
public abstract  class BaseConfigurationLoader<T> {

    /**
     * Base name without extension: the asset lookup appends ".json" and the raw resource lookup
     * uses the bare name, since raw resource names carry no extension.
     */
    abstract String getConfigurationFileName();

    abstract Type getConfigurationType();
    /**
     * May return null, in which case Gson's default reflection mapping is used for the
     * configuration type.
     */
    abstract  JsonDeserializer< T > getDeserializer();
    abstract JsonSerializer<T> getSerializer();



    /**
     * Tries the asset "<name>.json" first and turns to the raw resource "<name>" when the
     * asset load yields no configuration; if both fail, the failure is logged and null is returned.
     */
    T loadFromConfigFile(Context context, String configurationFileName){
        T configFile = null;

        try {
            configFile = this.loadFromConfigAsset(context, configurationFileName+".json");
            if (configFile == null) {
                configFile = this.loadFromConfigResource(context, configurationFileName);
            }
        }
        catch(IOException e){
            try {
                configFile = this.loadFromConfigResource(context, configurationFileName);
            } catch (IOException e2) {

                String errorMessage = String.format("Configuration file, %s, not found", configurationFileName);
                Log.e("FORESEE_SDK_COMMON", errorMessage);
            }
        }
        return configFile;
    }

    /**
     * loads a configuration from a raw resource
     *
     * @param context application context
     * @param configurationFileName the configuration file name
     * @return T, or null if the file could not be opened
     */
    public T loadFromConfigResource(Context context, String configurationFileName) throws IOException {

        StringBuilder buf= new StringBuilder();
        Resources resources = context.getResources();
        try {
            int res_id = context.getResources().getIdentifier(configurationFileName, "raw", context.getPackageName());
            InputStream fileStream = resources.openRawResource(res_id);
            BufferedReader fileReader = new BufferedReader(new
                    InputStreamReader(fileStream));
            String readString;
            try {
                while ( (readString = fileReader.readLine()) != null ) {
                    buf.append(readString);
                    // Every line, including the last, gets a CRLF; this extra whitespace between
                    // tokens does not change the parsed JSON.
                    buf.append("\r\n");
                }
            } catch (IOException e) {
                Log.e("FORESEE_SDK_COMMON", e.getMessage(), e);
                // A read failure escapes as an unchecked exception rather than as the null return
                // below; the finally block still closes the stream first.
                throw new RuntimeException("Error reading configuration file");
            }
            finally {
                fileStream.close();
            }
        }
        catch(IOException | Resources.NotFoundException e){
            String errorMessage = String.format("Configuration file, %s, not found", configurationFileName);
            Log.e("FORESEE_SDK_COMMON", errorMessage);
            return null;
        }

        final String JSON = buf.toString();
        return loadFromJSON(JSON);
    }


    /**
     * loads a configuration from a plain json asset file
     *
     * @param context application context
     * @param configurationFileName the configuration file name
     * @return T, or null if the file could not be opened
     */
    public T loadFromConfigAsset(Context context, String configurationFileName) throws IOException {

        StringBuilder buf= new StringBuilder();
        AssetManager assets = context.getAssets();
        try {

            InputStream fileStream = assets.open(configurationFileName);

            BufferedReader fileReader = new BufferedReader(new
                    InputStreamReader(fileStream));
            String readString;
            try {
                while ( (readString = fileReader.readLine()) != null ) {
                    buf.append(readString);
                    buf.append("\r\n");
                }
            } catch (IOException e) {
                Log.e("FORESEE_SDK_COMMON", e.getMessage(), e);
                throw new RuntimeException("Error reading configuration file");
            }
            finally {
                fileStream.close();
            }
        }
        catch(IOException e){
            String errorMessage = String.format("Configuration file, %s, not found", configurationFileName);
            Log.e("FORESEE_SDK_COMMON", errorMessage);
            return null;
        }

        final String JSON = buf.toString();
        return loadFromJSON(JSON);
    }


    public T loadFromJSON(String JSONString){

        GsonBuilder builder = new GsonBuilder();

        // The adapter is bound to the exact configuration type only. getDeserializer is called
        // twice here, so it should return the same result both times.
        if(this.getDeserializer() != null) {

                builder.registerTypeAdapter(getConfigurationType(),
                    this.getDeserializer());
        }


        Gson gson   = builder.create();
        // Gson returns null for empty input rather than throwing.
        T jsonObject = gson.fromJson(JSONString, getConfigurationType() );

        return jsonObject;
    }

    /**
     * Loads a configuration file, trying the json asset first and then the raw resource.
     *
     * @param context application context
     * @return T
     */
    public T loadFromConfigFile(Context context){
        return loadFromConfigFile(context, getConfigurationFileName());
    }
}
