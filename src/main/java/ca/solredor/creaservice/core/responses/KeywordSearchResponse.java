package ca.solredor.creaservice.core.responses;

import java.util.List;

/**
 * The words offered when typing search keywords.
 */
public class KeywordSearchResponse {
    public List<Word> Words;

    public static class Word {
        public String Value;
    }
}
