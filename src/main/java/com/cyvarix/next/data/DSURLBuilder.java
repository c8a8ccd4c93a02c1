/*
 * Assembles the request URL for a data-service endpoint in the form
 * host[:port]/version/endpoint/[id/]?params. The constructor seeds the host, "v1" and the
 * market_id and content_profile parameters from the Context. Chained setters then adjust path
 * parts or put query parameters into an insertion-ordered map. build() adds the auth_date,
 * auth_app_id and auth_hash_key parameters from DSUtils before joining everything in map order.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyvarix.next.util.DSUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DSURLBuilder {

    public enum Endpoint {
        Search, Sections, Content
    }
    public enum Structure {
        MINIMAL, FULL
    }
   
    private Endpoint endpoint;
    private String baseUrl;
    private String version;
    private String port;
    private String p2pId;
    /**
     * Query parameters in first-insertion order; putting an existing key again replaces its value
     * but keeps its original position.
     */
    private LinkedHashMap<String,String> qs;
    private Context context;

    public DSURLBuilder(Context context, Endpoint endpoint) {
       
        this.context = context;
        this.endpoint = endpoint;
        this.baseUrl = DSUtils.getDSBaseUrl(context);
        this.version = "v1";
        this.qs = new LinkedHashMap<String,String>();
      
        // Put first, so market_id and content_profile lead the query string even when marketId or
        // contentProfile later overwrite them.
        this.qs.put("market_id", context.getString(R.string.market_id));
        this.qs.put("content_profile", DSUtils.getContentProfile(context));

    }
    
    /**
     * Null or empty input is ignored, keeping the base URL from DSUtils; version behaves the same
     * way with its "v1" default.
     */
    public DSURLBuilder baseUrl(String baseUrl) {

        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }

        return this;
    }
    
    public DSURLBuilder port(String port) {
        this.port = port;
        return this;
    }
    
    /**
     * A non-empty id adds one path segment before the query, e.g. id 42 on Content gives
     * ".../v1/content/42/?".
     */
    public DSURLBuilder p2pId(String p2pId) {
        this.p2pId = p2pId;
        return this;
    }
    
    public DSURLBuilder version(String version) {

        if (!TextUtils.isEmpty(version)) {
            this.version = version;
        }

        return this;
    }
    
    public DSURLBuilder endpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
        return this;
    }
    
    public DSURLBuilder types(String types){
        this.qs.put("types", types);
        return this;
    }
   
    public DSURLBuilder sort(String sortField){
        this.qs.put("sort", sortField);
        return this;
    }
    
    /**
     * Boolean and Integer arguments are written with toString, giving "true"/"false" or decimal
     * digits, and a null argument throws NullPointerException; String values from types,
     * embeddedTypes and childTypes go in unencoded.
     */
    public DSURLBuilder sortDesc(Boolean value){
        this.qs.put("sort_desc", value.toString());
        return this;
    }

    public DSURLBuilder count(Integer count){
        this.qs.put("count", count.toString());
        return this;
    }
    
    public DSURLBuilder index(Integer index){
        this.qs.put("index", index.toString());
        return this;
    }
    
    public DSURLBuilder children(Boolean value){
        this.qs.put("children", value.toString());
        return this;
    }
    
    public DSURLBuilder marketId(Integer id){
        this.qs.put("market_id", id.toString());
        return this;
    }
    
    public DSURLBuilder sectionId(Integer id){
        this.qs.put("section_id", id.toString());
        return this;
    }
    
    public DSURLBuilder nestedContentCount(Integer count){
        this.qs.put("nested_content_count", count.toString());
        return this;
    }
    
    public DSURLBuilder typeFilterLayout(Boolean value){
        this.qs.put("type_filter_layout", value.toString());
        return this;
    }

    public DSURLBuilder contentProfile(Integer profile){
        this.qs.put("content_profile", profile.toString());
        return this;
    }
    
    public DSURLBuilder includeLayout(Boolean value){
        this.qs.put("include_layout", value.toString());
        return this;
    }
    
    public DSURLBuilder includeChild(Boolean value){
        this.qs.put("include_child", value.toString());
        return this;
    }
    
    public DSURLBuilder includeNestedChildren(Boolean value){
        this.qs.put("include_nested_children", value.toString());
        return this;
    }
    
    public DSURLBuilder includeRelated(Boolean value){
        this.qs.put("include_related", value.toString());
        return this;
    }
    
    public DSURLBuilder includeEmbeddedItems(Boolean value){
        this.qs.put("include_embedded_items", value.toString());
        return this;
    }
    
    public DSURLBuilder embeddedTypes(String types){
        this.qs.put("embedded_types", types);
        return this;
    }
    
    public DSURLBuilder taxInclude(Boolean value){
        this.qs.put("tax_include", value.toString());
        return this;
    }
    
    public DSURLBuilder childTypes(String types){
        this.qs.put("child_types", types);
        return this;
    }
    
    /**
     * Only this parameter passes through encoded().
     */
    public DSURLBuilder query(String query){
        this.qs.put("query", encoded(query));
        return this;
    }
    
    public DSURLBuilder searchAll(Boolean value){
        this.qs.put("search_all", value.toString());
        return this;
    }
    
    /**
     * Any value other than FULL, null included, yields "minimal".
     */
    public DSURLBuilder structure(Structure structure){
        
        String structureValue = (structure == Structure.FULL) ? "full" : "minimal";
        this.qs.put("structure", structureValue);
        return this;
    }
    
    public String build() {
        
        // Example: base B, port 8080, version v1, endpoint Sections and no id give
        // "B:8080/v1/sections/?" before the parameters are appended.
        String host = baseUrl;
        if (!TextUtils.isEmpty(this.port)) {
            host = baseUrl + ":" + this.port;
        }
        
        String optionalId = TextUtils.isEmpty(p2pId) ? "" : p2pId + "/";
        String ret = host + "/" + version +"/" + endpoint.toString().toLowerCase() + "/" + optionalId + "?";
        
        // These are put into qs itself, so on a first build they land after all earlier
        // parameters; a later build overwrites their values in place, and any parameter set
        // between builds then follows them.
        qs.put("auth_date", DSUtils.genDateForSHA());
        qs.put("auth_app_id", DSUtils.getAppId(context));
        qs.put("auth_hash_key", DSUtils.generateSHA_1Hash(context));

        // Suppresses the & before the first pair; the map always has entries by now, so the URL
        // never ends at the bare "?".
        boolean first = true;

        // Iterate in order that elements were added to maintain certain qs param ordering needed
        for (Map.Entry<String, String> entry : qs.entrySet()) {
            String qsParam = entry.getKey();
            String qsValue = entry.getValue();

            ret += (first ? "" : "&") + qsParam + "=" + qsValue;

            first = false;
        }

        return ret;
    }
    
    /**
     * URLEncoder.encode applies form encoding in UTF-8, turning a space into +; null or empty
     * values, and values whose encoding fails, are returned unchanged.
     */
    private String encoded(String value){
        
        if (!TextUtils.isEmpty(value)) {
            try {
                value = URLEncoder.encode(value, "UTF-8" );
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
        }
        
        return value;
    }

}
