/*
 * Holds a sample account-information response as a JSON string inside a @JsonToModel annotation
 * whose model type is GSON_AND_ORM_LITE_COMPAT. The annotated String field is never assigned; the
 * shape of the response lives only in the annotation's jsonString. The sample has three top-level
 * members: Consumer, with the account and its nested user data; ErrorCode, with Description, Id
 * and LogId; and a Response that is null.
 */
package ca.solredor.creaservice.core.requests;

import com.beastpotato.potato.api.Constants;
import com.beastpotato.potato.api.JsonToModel;

/**
 * The class has one annotated field and no methods.
 */
public class JsonModels {
    /**
     * In the Java source, "\\/" becomes "\/" in the JSON text, which JSON parsers read as "/".
     * Timestamps come in mixed forms: several use the /Date(milliseconds±offset)/ form, others are
     * ISO-style strings with or without an offset, and lastUpdatedTimestamp repeats milliseconds
     * as a string. Most settings are numbers held as strings, such as amortization "25" and IDs
     * and coordinates. Ranges are "min-max" strings such as "0-0". Flags are real JSON booleans,
     * and many members are null.
     */
    @JsonToModel(jsonString = "" +
            "{\n" +
            "\"Consumer\":{\n" +
            "\"Account_Status\":{\n" +
            "\"AccountType\":null,\n" +
            "\"Status\":1\n" +
            "},\n" +
            "\"Account_Status_Date\":\"\\/Date(1467045626000-0400)\\/\",\n" +
            "\"Buyer\":\"0\",\n" +
            "\"Buyer_Com\":\"0\",\n" +
            "\"CREA_mail_updates\":false,\n" +
            "\"CRMUID\":\"CRMUID_PLACEHOLDER\",\n" +
            "\"Interested\":\"2\",\n" +
            "\"Interested_Com\":\"2\",\n" +
            "\"LoginProviderType\":{\n" +
            "\"Type\":2\n" +
            "},\n" +
            "\"More_About_You\":\"Continue\",\n" +
            "\"REALTOR_mail_updates\":false,\n" +
            "\"TermsOfUse\":{\n" +
            "\"AgreeementVersion\":0,\n" +
            "\"Agreement_Date\":\"2016-06-27T12:40:05-0400\",\n" +
            "\"Latest_Policy_Date\":\"2015-11-08=\"\n" +
            "},\n" +
            "\"UID\":\"UID_PLACEHOLDER\",\n" +
            "\"UIDSignature\":null,\n" +
            "\"UserToken\":null,\n" +
            "\"created\":\"\\/Date(1466704240000-0400)\\/\",\n" +
            "\"data\":null,\n" +
            "\"email\":null,\n" +
            "\"errorMsg\":null,\n" +
            "\"identities\":null,\n" +
            "\"isRegistered\":false,\n" +
            "\"isVerified\":false,\n" +
            "\"lastLogin\":\"\\/Date(1467045595000-0400)\\/\",\n" +
            "\"lastUpdated\":\"\\/Date(1467045937331-0400)\\/\",\n" +
            "\"lastUpdatedTimestamp\":\"1467045937331\",\n" +
            "\"loginProvider\":null,\n" +
            "\"moreAboutYouCondition\":false,\n" +
            "\"profile\":null,\n" +
            "\"result\":null,\n" +
            "\"revisedTermsCondition\":false,\n" +
            "\"signatureTimestamp\":null,\n" +
            "\"socialProviders\":\"linkedin,site\",\n" +
            "\"socialTermsCondition\":false,\n" +
            "\"unsubscribeLink\":\"\\/UnsubscribeEmails.aspx?p1=UID_PLACEHOLDER&p2=SIGNATURE_PLACEHOLDER\",\n" +
            "\"user\":{\n" +
            "\"Calculator\":{\n" +
            "\"amortization\":\"25\",\n" +
            "\"annualIncome\":\"0\",\n" +
            "\"condoFees\":\"0\",\n" +
            "\"downpayment\":\"5\",\n" +
            "\"frequency\":\"12\",\n" +
            "\"heatingCost\":\"0\",\n" +
            "\"interestRate\":\"0\",\n" +
            "\"monthlyDebt\":\"0\",\n" +
            "\"propertyTax\":\"0\",\n" +
            "\"rate\":\"0\",\n" +
            "\"state\":\"1\",\n" +
            "\"term\":\"5\"\n" +
            "},\n" +
            "\"Com_Search\":{\n" +
            "\"AC\":false,\n" +
            "\"acreage\":false,\n" +
            "\"amenitiesNearby\":\"0\",\n" +
            "\"buildingAmenities\":\"0\",\n" +
            "\"buildingSize\":\"0-0\",\n" +
            "\"buildingSpace\":\"0-0\",\n" +
            "\"buildingStyle\":\"0\",\n" +
            "\"buildingType\":\"0\",\n" +
            "\"farmType\":\"0\",\n" +
            "\"fireplace\":false,\n" +
            "\"garage\":false,\n" +
            "\"keywords\":\"\",\n" +
            "\"landSize\":\"0-0\",\n" +
            "\"listedSince\":\"\",\n" +
            "\"location\":\"\",\n" +
            "\"majorBusiness\":\"0\",\n" +
            "\"measurements\":\"1\",\n" +
            "\"minorBusiness\":\"0\",\n" +
            "\"numberOfUnits\":\"5-0\",\n" +
            "\"openHouse\":false,\n" +
            "\"parkingType\":\"0\",\n" +
            "\"pool\":false,\n" +
            "\"priceMax\":\"0\",\n" +
            "\"priceMin\":\"0\",\n" +
            "\"propertyType\":\"0\",\n" +
            "\"radius\":\"3\",\n" +
            "\"rentMax\":\"0\",\n" +
            "\"rentMin\":\"0\",\n" +
            "\"siteFeatures\":\"0\",\n" +
            "\"utilities\":\"0\",\n" +
            "\"waterfront\":false,\n" +
            "\"withProperty\":false,\n" +
            "\"zoning\":\"0\"\n" +
            "},\n" +
            "\"Com_View\":{\n" +
            "\"HPshow\":\"0\",\n" +
            "\"m_sortBy\":\"1-A\",\n" +
            "\"m_viewOn\":\"1\",\n" +
            "\"sortBy\":\"1-A\",\n" +
            "\"viewOn\":\"1\"\n" +
            "},\n" +
            "\"Comm_Lang\":\"\",\n" +
            "\"Compares\":null,\n" +
            "\"Display_Name\":\"Sam\",\n" +
            "\"Favourites\":[\n" +
            "{\n" +
            "\"appMode\":\"1\",\n" +
            "\"id\":\"17099234\",\n" +
            "\"latitude\":\"43.63877\",\n" +
            "\"longitude\":\"-79.41628\"\n" +
            "},\n" +
            "{\n" +
            "\"appMode\":\"1\",\n" +
            "\"id\":\"17026451\",\n" +
            "\"latitude\":\"43.64158\",\n" +
            "\"longitude\":\"-79.41572\"\n" +
            "}\n" +
            "],\n" +
            "\"Notes\":[\n" +
            "{\n" +
            "\"id\":\"17099234\",\n" +
            "\"note\":\"Hello\"\n" +
            "}\n" +
            "],\n" +
            "\"Notes_include\":false,\n" +
            "\"OptInOut\":{\n" +
            "\"optInMarketing\":\"2016-06-27T12:40:21\",\n" +
            "\"optInProduct\":\"2016-06-27T12:40:21\",\n" +
            "\"optOutMarketing\":\"\",\n" +
            "\"optOutProduct\":\"\"\n" +
            "},\n" +
            "\"Realtors\":[\n" +
            "{\n" +
            "\"id\":\"1797528\"\n" +
            "}\n" +
            "],\n" +
            "\"Res_Search\":{\n" +
            "\"AC\":false,\n" +
            "\"acreage\":false,\n" +
            "\"amenitiesNearby\":\"0\",\n" +
            "\"bathrooms\":\"0-0\",\n" +
            "\"bedrooms\":\"0-0\",\n" +
            "\"buildingAmenities\":\"0\",\n" +
            "\"buildingSize\":\"0-0\",\n" +
            "\"buildingSpace\":\"0-0\",\n" +
            "\"buildingStyle\":\"0\",\n" +
            "\"buildingType\":\"0\",\n" +
            "\"crops\":\"0\",\n" +
            "\"farmType\":\"0\",\n" +
            "\"fireplace\":false,\n" +
            "\"garage\":false,\n" +
            "\"keywords\":\"\",\n" +
            "\"landSize\":\"0-0\",\n" +
            "\"landUse\":\"0\",\n" +
            "\"listedSince\":\"\",\n" +
            "\"livestock\":\"0\",\n" +
            "\"location\":\"\",\n" +
            "\"measurements\":\"1\",\n" +
            "\"numberOfUnits\":\"5-0\",\n" +
            "\"openHouse\":false,\n" +
            "\"ownership\":\"0\",\n" +
            "\"parkingSpaces\":\"0-0\",\n" +
            "\"parkingType\":\"0\",\n" +
            "\"pool\":false,\n" +
            "\"priceMax\":\"0\",\n" +
            "\"priceMin\":\"0\",\n" +
            "\"propertyType\":\"0\",\n" +
            "\"propertyView\":\"0\",\n" +
            "\"radius\":\"3\",\n" +
            "\"rentMax\":\"0\",\n" +
            "\"rentMin\":\"0\",\n" +
            "\"storeys\":\"0-0\",\n" +
            "\"waterfront\":false\n" +
            "},\n" +
            "\"Res_View\":{\n" +
            "\"HPshow\":\"0\",\n" +
            "\"m_sortBy\":\"1-A\",\n" +
            "\"m_viewOn\":\"1\",\n" +
            "\"sortBy\":\"1-A\",\n" +
            "\"viewOn\":\"1\"\n" +
            "},\n" +
            "\"Searches\":[\n" +
            "{\n" +
            "\"appMode\":\"1\",\n" +
            "\"name\":\"Test\",\n" +
            "\"savedDate\":\"2016-06-27T12:42:46-0400\",\n" +
            "\"url\":\"https:\\/\\/api.listings.example\\/Listing.svc\\/PropertySearch_Post?ApplicationId=37&CultureID=1&CurrentPage=1&Latitude=43.642200&LatitudeMax=43.671538&LatitudeMin=43.612863&Longitude=-79.418297&LongitudeMax=-79.398027&LongitudeMin=-79.438567&MaxRecords=200&PriceMin=0&PropertyTypeGroupID=1&RecordsPerPage=200&SortBy=2&SortOrder=A&TransactionTypeId=2\",\n" +
            "\"viewedDate\":\"2016-06-27T12:42:46-0400\"\n" +
            "}\n" +
            "],\n" +
            "\"Unsub_Reasons\":\"\",\n" +
            "\"address\":null,\n" +
            "\"birthDay\":null,\n" +
            "\"birthMonth\":null,\n" +
            "\"birthYear\":null,\n" +
            "\"city\":null,\n" +
            "\"country\":\"Canada\",\n" +
            "\"email\":\"sam.sample@mail.example\",\n" +
            "\"firstName\":\"Sam\",\n" +
            "\"gender\":null,\n" +
            "\"hometown\":null,\n" +
            "\"identities\":null,\n" +
            "\"lastName\":\"Sample\",\n" +
            "\"locale\":\"\",\n" +
            "\"phones\":null,\n" +
            "\"photoURL\":null,\n" +
            "\"relationshipStatus\":null,\n" +
            "\"state\":\"Toronto, Canada Area\",\n" +
            "\"thumbnailURL\":null,\n" +
            "\"zip\":null\n" +
            "}\n" +
            "},\n" +
            "\"ErrorCode\":{\n" +
            "\"Description\":\"Success\",\n" +
            "\"Id\":200,\n" +
            "\"LogId\":\"\"\n" +
            "},\n" +
            "\"Response\":null\n" +
            "}", modelType = Constants.ModelType.GSON_AND_ORM_LITE_COMPAT)
    public String AccountInfoResponse;
}
