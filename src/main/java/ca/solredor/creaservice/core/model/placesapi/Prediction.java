package ca.solredor.creaservice.core.model.placesapi;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.SubArea;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to represent the
 * Prediction objects returned by the google APIS.
 */
public class Prediction {
    /*
     * Name of the address result
     */
    public String description;
    /**
     * By default this is a plain places prediction, not a sub-area.
     */
    public boolean isPrediction=true;
    public boolean isSubArea=false;
    /*
     * Substring of the search text
     */
    public ArrayList<MatchedSubstring> matched_substrings;
    /*
     * ID of the place
     */
    public String id;
    /*
     * ID of the place
     */
    public String place_id;
    /*
     * String reference used by the API to query the place detail
     */
    public String reference;
    /*
     * Terms that contains the actual Name and the City
     */
    public ArrayList<Term> terms;
    /*
     * Term describing the origin of the place
     */
    public ArrayList<String> types;

    public SubArea subArea;

    public List<Listing> listinsList;

    public Listing listing;



    /**
     * The first term is the name. Falls back to description when terms is null or empty.
     */
    public String getName(){
        if(this.terms!=null && !this.terms.isEmpty()){
            return  this.terms.get(0).value;
        }else{
            return description;
        }
    }

    /**
     * Joins every term after the first with ", ". For example, terms [Main St, Ottawa, ON] give
     * "Ottawa, ON". With one term or none, this returns description.
     */
    public String getCity(){
        if(this.terms!=null && !this.terms.isEmpty()){
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i<this.terms.size();++i){
                sb.append(this.terms.get(i).value);
                if( i<this.terms.size()-1){
                    sb.append(", ");
                }
            }
            if(sb.length()>0){
                return sb.toString();
            }else{
                return  description;
            }

        }else{
            return  description;
        }
    }


}
