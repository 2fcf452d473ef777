/*
 * Signs HTTP requests with AWS Signature Version 4 and turns API Gateway JSON responses into the
 * adapter's metadata objects. signRequestV4 splits the URL into host, path, query and service
 * name, builds the signed-header map once and uses that same map for the canonical request and for
 * the Authorization header, so both list the same headers. It then hashes the canonical request,
 * builds the string to sign and derives the signing key by chained HMACs. The datetime it takes is
 * expected in the getAmzDate format, because the date part is cut at the 'T'. The extract methods
 * read stages, method links, method details and models, and parseModelSchema walks a model's JSON
 * schema recursively into nested record and dataset metadata.
 */
package com.wellato.apigateway.util;

import com.wellato.adapter.metadata.model.FieldType;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.meta.GenericMetadata;
import com.wellato.adapter.service.meta.ServiceParamMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayGenericMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayParamMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceHeader;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceInputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceOutputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIModelMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIResourceMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIStageMetadata;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AWSAPIGatewayUtil {

    private AWSAPIGatewayUtil() {

    }

    /**
     * Basic ISO 8601 form: the date digits, a literal T, the time digits and a literal Z, which is
     * the x-amz-date layout that SigV4 expects.
     */
    private static final String DATE_TIME_FORMAT_UTC = "yyyyMMdd'T'HHmmss'Z'";
    private static final String AMAZONAWS_COM_SUFFIX = ".amazonaws.com";
    private static final String UTF_8_ENCODING = "UTF-8";
    private static final String SHA_256_ALGORITHM = "SHA-256";
    private static final String AWS4_REQUEST_STRING = "aws4_request";
    private static final String AWS4_HMAC_SHA256_STRING = "AWS4-HMAC-SHA256";
    public static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";

    /**
     * A new SimpleDateFormat is built on each call because that class is not thread-safe. The zone
     * is set to UTC so the literal Z in the pattern is true; without it the JVM default zone would
     * be formatted.
     */
    public static String getAmzDate() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat dateFormat = new SimpleDateFormat(DATE_TIME_FORMAT_UTC);
        dateFormat.setTimeZone(tz);
        return dateFormat.format(new Date());
    }

    /**
     * Returns only the Authorization header value. The signature covers host, x-amz-date and the
     * passed headers, so the request that is sent must carry the same datetime and header values.
     * Any signing step that throws is passed on to the caller.
     */
    public static String signRequestV4(String verb, String requestUrl, String datetime, String region, String accessKeyId,
            String awsSecretKey, String requestPayload, Map<String, String> headers) throws Exception {

        // new URL throws MalformedURLException for a bad URL. getPath keeps the path as written,
        // so "/prod/my%20item" is signed as "/prod/my%2520item" once it is encoded and its slashes
        // are restored.
        URL url = new URL(requestUrl);

        String host = url.getHost();

        // The path as sent is encoded once more, as AWS does for each service but S3.
        String path = encode(url.getPath()).replace("%2F", "/");

        // getQuery gives the raw query, or null when there is none; in that case the canonical
        // query line is empty.
        String queryString = url.getQuery();

        // Service name derivation, e.g. host "abc123.execute-api.us-east-1.amazonaws.com" with
        // region "us-east-1" leaves "abc123.execute-api", and the part after the last dot gives
        // "execute-api". Host "apigateway.us-east-1.amazonaws.com" leaves "apigateway", which has
        // no dot and is kept whole.
        String hostSuffix = "." + region + AMAZONAWS_COM_SUFFIX;
        int suffixIndex = host.indexOf(hostSuffix);
        String serviceName = host.substring(0, suffixIndex);

        int separatorIndex = serviceName.lastIndexOf('.');
        if (separatorIndex > 0) {
            serviceName = serviceName.substring(separatorIndex + 1);
        }
        // The canonical request and the Authorization header sign the same headers
        Map<String, String> canonicalHeaders = getCanonicalHeaders(host, datetime, headers);
        // Create the canonical request and hash it
        String hashCanonicalForm = getCanonicalForm(verb, path, canonicalHeaders, requestPayload, queryString);

        String stringToSign = getStringToSign(datetime, region, serviceName, hashCanonicalForm);

        // Calculate signature
        String signature = getSignatureV4(awsSecretKey, datetime, region, serviceName, stringToSign);

        // The yyyyMMdd part before the 'T' opens the credential scope. getStringToSign builds the
        // same scope, and the two must match for the signature to verify.
        String date = datetime.substring(0, datetime.indexOf("T"));
        String request = date + "/" + region + "/" + serviceName + "/" + AWS4_REQUEST_STRING;

        // Create authorization header for signature details
        String signedHeaders = String.join(";", canonicalHeaders.keySet());
        // Yields "AWS4-HMAC-SHA256 Credential=<key id>/<date>/<region>/<service>/aws4_request,
        // SignedHeaders=host;x-amz-date;..., Signature=<64 hex chars>".
        String authHeader = AWS4_HMAC_SHA256_STRING + " " + "Credential=" + accessKeyId + "/" + request + ", "
                + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signature;

        return authHeader;
    }

    /**
     * Builds the canonical request as lines: verb, path, sorted query, one "name:value" line per
     * header, a blank line, the signed header list and the payload hash. It returns the lowercase
     * hex SHA-256 of that text. A null payload throws NullPointerException at getBytes.
     */
    private static String getCanonicalForm(String verb, String path, Map<String, String> canonicalHeaders,
            String requestPayload, String queryString) throws Exception {
        // Create canonical query string
        String query = prepareQueryStringInSortedOrder(queryString);
        // Create canonical request
        String canonicalForm = verb + "\n" + path + "\n" + query + "\n";
        // Create signed header string and append header entries to canonical request
        for (Map.Entry<String, String> entry : canonicalHeaders.entrySet()) {
            // Headers come out in the TreeMap's sorted key order, which is the order SigV4
            // requires.
            canonicalForm += entry.getKey() + ":" + entry.getValue() + "\n";
        }
        String signedHeaders = String.join(";", canonicalHeaders.keySet());

        // Each header line already ends in "\n", so the leading "\n" here makes the blank line
        // that separates the header block from the signed header list.
        canonicalForm += "\n" + signedHeaders + "\n";

        // The payload hash is lowercase hex from Hex.encodeHex. An empty body hashes the empty
        // byte sequence.
        MessageDigest sha = MessageDigest.getInstance(SHA_256_ALGORITHM);
        sha.update(requestPayload.getBytes(UTF_8_ENCODING));
        byte[] digest = sha.digest();
        String hexEncoded = new String(Hex.encodeHex(digest));
        canonicalForm += hexEncoded;
        // The second hash covers the whole canonical request, payload hash included; this digest
        // is what goes into the string to sign.
        sha = MessageDigest.getInstance(SHA_256_ALGORITHM);
        sha.update(canonicalForm.getBytes(UTF_8_ENCODING));
        digest = sha.digest();
        String hashedCanonicalForm = new String(Hex.encodeHex(digest));
        return hashedCanonicalForm;
    }

    /**
     * The signed headers by lowercased name, in sorted order: host, x-amz-date and each header
     * with a non-blank value, its value trimmed. Accept headers never enter the canonical request.
     */
    private static Map<String, String> getCanonicalHeaders(String host, String datetime, Map<String, String> headers) {
        // Keys are lowercased before insertion, so "X-Foo" and "x-foo" collapse to one entry, with
        // the value of whichever the map iterates last. A caller header named "Host" in any case
        // replaces the host put here.
        Map<String, String> canonicalHeaders = new TreeMap<String, String>();
        canonicalHeaders.put("host", host);
        canonicalHeaders.put(AWSAPIGatewayConstants.X_AMZ_DATE, datetime);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (StringUtils.isNotBlank(entry.getValue())
                        && !entry.getKey().equalsIgnoreCase(AWSAPIGatewayConstants.ACCEPT_HEADER)) {
                    canonicalHeaders.put(entry.getKey().toLowerCase(), entry.getValue().trim());
                }
            }
        }
        return canonicalHeaders;
    }

    /**
     * Percent-encodes text as SigV4 asks: only A-Z, a-z, 0-9, '-', '.', '_' and '~' stay as they are.
     * The URL builder encodes path and query values with it too.
     */
    static String encode(String text) {
        // URLEncoder does form encoding, so it is adjusted afterwards: "a b*~" becomes "a+b*%7E"
        // and then "a%20b%2A~". A literal '+' in the input is already "%2B" before the replace, so
        // the '+' replace only touches encoded spaces.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * Prepares the query string in the sorted order of the query parameters
     *
     * @param queryString
     *            Input query string
     * @return sorted query string
     * @throws UnsupportedEncodingException
     */
    static String prepareQueryStringInSortedOrder(String queryString) throws UnsupportedEncodingException {
        // Example: "b=2&q=a+b&c" sorts to c, b, q... as raw keys and gives "b=2&c=&q=a%20b",
        // because URLDecoder turns '+' into a space and encode writes it back as %20.
        Map<String, String> paramsMap = prepareParamsMapFromQueryString(queryString);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            // Keys and values are decoded as sent and encoded again only here, after sorting on the
            // keys as sent.
            query.append(encode(URLDecoder.decode(entry.getKey(), UTF_8_ENCODING))).append("=")
                    .append(encode(URLDecoder.decode(entry.getValue(), UTF_8_ENCODING)));
        }
        return query.toString();
    }

    /**
     * Prepares the query params by parsing the query string
     */
    static Map<String, String> prepareParamsMapFromQueryString(String queryString) {
        // A TreeMap sorts the raw keys, and a repeated key keeps only its last value, so "a=1&a=2"
        // signs just "a=2".
        Map<String, String> paramsMap = new TreeMap<String, String>();
        if (queryString != null && !queryString.isEmpty()) {
            // split drops trailing empty pieces, so a final '&' adds nothing, while "a=1&&b=2"
            // adds an empty key with an empty value.
            String[] params = queryString.split("&");
            for (String param : params) {
                // Only the first '=' splits, so "a=" yields key "a" with value "" and "a=b=c"
                // yields "b=c".
                String[] keyvalues = param.split("=", 2);
                // A parameter without '=' has an empty value
                paramsMap.put(keyvalues[0], keyvalues.length > 1 ? keyvalues[1] : "");
            }
        }
        return paramsMap;
    }

    private static String getStringToSign(String dateTime, String region, String serviceName,
            String hashedCanonicalForm) {
        // Four lines: algorithm, full datetime, credential scope, hex hash of the canonical
        // request.
        String date = dateTime.substring(0, dateTime.indexOf("T"));
        String stringToSign = AWS4_HMAC_SHA256_STRING + "\n" + dateTime + "\n" + date + "/" + region + "/" + serviceName
                + "/" + AWS4_REQUEST_STRING + "\n" + hashedCanonicalForm;
        return stringToSign;
    }

    /**
     * dateStamp is the full datetime and only its date part is used. Each HMAC output keys the
     * next one: "AWS4"+secret signs the date, then region, service and "aws4_request" in turn, and
     * the result signs stringToSign. Changing this order gives a different key and a rejected
     * signature.
     */
    private static String getSignatureV4(String key, String dateStamp, String regionName, String serviceName,
            String stringToSign) throws Exception {
        String date = dateStamp.substring(0, dateStamp.indexOf("T"));
        byte[] kSecret = ("AWS4" + key).getBytes(UTF_8_ENCODING);
        byte[] kDate = hmacSHA256(date, kSecret);
        byte[] kRegion = hmacSHA256(regionName, kDate);
        byte[] kService = hmacSHA256(serviceName, kRegion);
        byte[] kSigning = hmacSHA256(AWS4_REQUEST_STRING, kService);
        byte[] kSignature = hmacSHA256(stringToSign, kSigning);
        String signature = new String(Hex.encodeHex(kSignature));
        return signature;
    }

    private static byte[] hmacSHA256(String data, byte[] key) throws Exception {
        // A new Mac per call, because Mac instances hold state and are not thread-safe.
        Mac mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
        mac.init(new SecretKeySpec(key, HMAC_SHA256_ALGORITHM));
        return mac.doFinal(data.getBytes(UTF_8_ENCODING));
    }

    /**
     * The list is empty when "_embedded" or its "item" is absent or JSON null. "item" may be an
     * array or a single object, and any other JSON type adds nothing. A body that is not a JSON
     * object throws JSONException.
     */
    public static List<Metadata> extractStages(String responseBody) {
        List<Metadata> stages = new ArrayList<Metadata>();
        JSONObject stagesObject = new JSONObject(responseBody);

        if (!stagesObject.isNull("_embedded")) {
            JSONObject embedObject = stagesObject.getJSONObject("_embedded");
            if (!embedObject.isNull("item")) {
                Object itemObj = embedObject.get("item");
                if (itemObj instanceof JSONArray) {
                    JSONArray stageArray = (JSONArray) itemObj;
                    for (int index = 0; index < stageArray.length(); index++) {
                        JSONObject stage = stageArray.getJSONObject(index);
                        stages.add(extractStage(stage));
                    }
                } else if (itemObj instanceof JSONObject) {
                    stages.add(extractStage((JSONObject) itemObj));
                }
            }
        }
        return stages;
    }

    /**
     * The stage name is required and getString throws JSONException when it is missing.
     * description and deploymentId are null when absent or JSON null.
     */
    public static AWSAPIStageMetadata extractStage(JSONObject stageObject) {
        String stageName = stageObject.getString(AWSAPIGatewayConstants.STAGE_NAME_JSON);
        String description = null;
        if (!stageObject.isNull("description")) {
            description = stageObject.getString("description");
        }
        String deploymentId = null;
        if (!stageObject.isNull("deploymentId")) {
            deploymentId = stageObject.getString("deploymentId");
        }
        return new AWSAPIStageMetadata(stageName, deploymentId, description);
    }

    /**
     * "_links" is required and getJSONObject throws without it. "resource:methods" may be an array
     * of links or a single link object, so a resource with one method still yields a one-item
     * list.
     */
    public static List<Metadata> extractMethods(JSONObject resource, AWSAPIResourceMetadata resourceMeta) {
        List<Metadata> methods = new ArrayList<Metadata>();
        JSONObject links = resource.getJSONObject("_links");
        if (!links.isNull("resource:methods")) {
            Object methObj = links.get("resource:methods");
            if (methObj instanceof JSONArray) {
                JSONArray methodsArray = (JSONArray) methObj;
                for (int index = 0; index < methodsArray.length(); index++) {
                    methods.add(extractMethod(methodsArray.getJSONObject(index), resourceMeta));
                }
            } else if (methObj instanceof JSONObject) {
                methods.add(extractMethod((JSONObject) methObj, resourceMeta));
            }
        }
        return methods;
    }

    /**
     * Only the link's name, optional title and the resource's id, path and API identity are set
     * here. HTTP method, authorization type and parameters are filled by extractServiceMetadata
     * from the method's own JSON.
     */
    public static Metadata extractMethod(JSONObject methodObject, AWSAPIResourceMetadata resourceMeta) {
        String methodName = methodObject.getString("name");
        String title = null;
        if (!methodObject.isNull("title")) {
            title = methodObject.getString("title");
        }
        AWSAPIGatewayServiceMetadata serviceMeta = new AWSAPIGatewayServiceMetadata();
        serviceMeta.setName(methodName);
        serviceMeta.setHttpMethodTitle(title);
        serviceMeta.setResourceId(resourceMeta.getResourceId());
        serviceMeta.setResourcePath(resourceMeta.getResourcePath());
        serviceMeta.setApiId(resourceMeta.getApiId());
        serviceMeta.setApiName(resourceMeta.getApiName());
        return serviceMeta;
    }

    /**
     * A null modelMeta skips everything, including parsing the body. id, name, schema and
     * contentType are required. The schema is kept as a raw string for parseModelSchema.
     */
    public static void extractModelSchema(String responseBody, AWSAPIModelMetadata modelMeta) {
        if (modelMeta != null) {
            JSONObject modelObj = new JSONObject(responseBody);
            String modelId = modelObj.getString("id");
            String name = modelObj.getString("name");
            String schema = modelObj.getString("schema");
            String contentType = modelObj.getString("contentType");
            String description = null;
            if (!modelObj.isNull("description")) {
                description = modelObj.getString("description");
            }
            modelMeta.setModelName(name);
            modelMeta.setModelContentType(contentType);
            modelMeta.setRawSchema(schema);
            modelMeta.setModelId(modelId);
            modelMeta.setDescription(description);
        }
    }

    /*
     * httpMethod, authorizationType and apiKeyRequired are mandatory
     */
    public static void extractServiceMetadata(JSONObject methodObj, AWSAPIGatewayServiceMetadata awsAPIServiceMeta,
            AWSAPIGatewayServiceInputMetadata serviceInputMetadata,
            AWSAPIGatewayServiceOutputMetadata serviceOutputMetadata) {
        Boolean apiKeyRequired = methodObj.getBoolean(AWSAPIGatewayConstants.APIKEY_REQUIRED_JSON);
        String authorizationType = methodObj.getString(AWSAPIGatewayConstants.AUTHORIZATION_TYPE_JSON);
        String httpMethod = methodObj.getString(AWSAPIGatewayConstants.HTTP_METHOD_JSON);

        // An API key header is added with a name only, before any header taken from
        // requestParameters.
        if (apiKeyRequired) {
            AWSAPIGatewayServiceHeader serviceheader = new AWSAPIGatewayServiceHeader();
            serviceheader.setName(AWSAPIGatewayConstants.X_API_KEY);
            serviceInputMetadata.getServiceInputHeaders().addServiceHeader(serviceheader);
        }

        awsAPIServiceMeta.setApiKeyRequired(apiKeyRequired);
        awsAPIServiceMeta.setAuthorizationType(authorizationType);
        awsAPIServiceMeta.setHttpMethod(httpMethod);

        // Each parameter is made as a STRING with nullable false; the values in requestParameters
        // are not read. Keys with none of the three prefixes are ignored.
        if (!methodObj.isNull("requestParameters")) {
            JSONObject reqParams = methodObj.getJSONObject("requestParameters");
            // getNames returns null for an empty object, hence the null check.
            String[] reqParamNames = JSONObject.getNames(reqParams);
            if (reqParamNames != null) {
                for (int i = 0; i < reqParamNames.length; i++) {
                    if (reqParamNames[i].startsWith(AWSAPIGatewayConstants.METHOD_REQUEST_QUERYSTRING_PREFIX)) {
                        String requestParamName = reqParamNames[i]
                                .substring(AWSAPIGatewayConstants.METHOD_REQUEST_QUERYSTRING_PREFIX.length());
                        // The prefixed key is stored here because buildEndpointURL looks the input
                        // name up with the same prefix added again, while the input metadata gets
                        // the stripped name.
                        awsAPIServiceMeta.getRequestQueryParameters().add(reqParamNames[i]);
                        AWSAPIGatewayParamMetadata serviceParamMetadata = new AWSAPIGatewayParamMetadata(
                                requestParamName, FieldType.STRING, false);
                        serviceInputMetadata.addParamMetadata(serviceParamMetadata);
                    } else if (reqParamNames[i].startsWith(AWSAPIGatewayConstants.METHOD_REQUEST_PATHPARAM_PREFIX)) {
                        String pathParamName = reqParamNames[i]
                                .substring(AWSAPIGatewayConstants.METHOD_REQUEST_PATHPARAM_PREFIX.length());
                        awsAPIServiceMeta.getRequestPathParameters().add(reqParamNames[i]);
                        AWSAPIGatewayParamMetadata serviceParamMetadata = new AWSAPIGatewayParamMetadata(pathParamName,
                                FieldType.STRING, false);
                        serviceInputMetadata.addParamMetadata(serviceParamMetadata);
                    } else if (reqParamNames[i].startsWith(AWSAPIGatewayConstants.METHOD_REQUEST_HEADER_PREFIX)) {
                        String headerName = reqParamNames[i]
                                .substring(AWSAPIGatewayConstants.METHOD_REQUEST_HEADER_PREFIX.length());
                        AWSAPIGatewayServiceHeader serviceheader = new AWSAPIGatewayServiceHeader();
                        // Header entries keep the stripped name as name and display name and the
                        // full prefixed key as description. No query or path list receives them.
                        serviceheader.setName(headerName);
                        serviceheader.setDisplayName(headerName);
                        serviceheader.setDescription(reqParamNames[i]);
                        serviceInputMetadata.getServiceInputHeaders().addServiceHeader(serviceheader);
                    }
                }
            }
        }

    }

    /**
     * getRawSchema must already hold JSON text, as set by extractModelSchema.
     */
    public static void parseModelSchema(AWSAPIModelMetadata modelMeta, AWSAPIGatewayServiceMetadata awsAPIServiceMeta) {
        JSONObject schemaObj = new JSONObject(modelMeta.getRawSchema());
        // isRequestModel decides whether the schema fills the input or the output metadata.
        if (modelMeta.isRequestModel()) {
            parseSchemaRecursive(modelMeta, schemaObj, awsAPIServiceMeta.getInputParamMetadata());
        } else {
            parseSchemaRecursive(modelMeta, schemaObj, awsAPIServiceMeta.getOutputParamMetadata());
        }
    }

    /**
     * Example: {type:object, properties:{id:{type:integer}, tags:{type:array,
     * items:{type:string}}}, required:[id]} adds a RECORD with param id as INT, not nullable, and
     * a DATASET inside it for tags. Its string items add nothing, because only object and array
     * types create entries. Each nested record and dataset takes the model's name and description,
     * not the property's. An object without properties or an array without items adds nothing.
     */
    private static void parseSchemaRecursive(AWSAPIModelMetadata modelMeta, JSONObject schemaObj,
            GenericMetadata dataSetOrRecord) {

        String type = schemaObj.getString("type");
        if ("object".equalsIgnoreCase(type)) {
            if (!schemaObj.isNull("properties")) {
                AWSAPIGatewayGenericMetadata record = new AWSAPIGatewayGenericMetadata();
                record.setType(CollectionType.RECORD);
                record.setName(modelMeta.getName());
                record.setDescription(modelMeta.getDescription());
                dataSetOrRecord.addGenericMetadata(record);
                JSONObject propsObj = schemaObj.getJSONObject("properties");
                String propNames[] = JSONObject.getNames(propsObj);
                if (propNames != null) {

                    // A property is non-nullable only when it is listed in "required"; with no
                    // "required" array every scalar property is nullable.
                    List<String> requiredAttributes = new ArrayList<String>();
                    if (!schemaObj.isNull("required")) {
                        JSONArray requiredArray = schemaObj.getJSONArray("required");
                        int length = requiredArray.length();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                requiredAttributes.add(requiredArray.getString(i));
                            }
                        }
                    }
                    for (String propName : propNames) {
                        boolean nullable = true;
                        if (requiredAttributes.contains(propName)) {
                            nullable = false;
                        }
                        JSONObject propertyObj = propsObj.getJSONObject(propName);
                        // Every property needs a "type" key; getString throws JSONException
                        // without it.
                        String dataType = propertyObj.getString("type");
                        if ("object".equalsIgnoreCase(dataType) || "array".equalsIgnoreCase(dataType)) {
                            parseSchemaRecursive(modelMeta, propertyObj, record);
                        } else {
                            FieldType fieldType = getFieldTypeFromJsonType(dataType);
                            ServiceParamMetadata serviceParamMeta = new AWSAPIGatewayParamMetadata(propName, fieldType,
                                    nullable);
                            record.addParamMetadata(serviceParamMeta);
                        }
                    }
                }
            }
        } else if ("array".equalsIgnoreCase(type)) {
            if (!schemaObj.isNull("items")) {
                AWSAPIGatewayGenericMetadata dataSet = new AWSAPIGatewayGenericMetadata();
                dataSet.setType(CollectionType.DATASET);
                dataSet.setName(modelMeta.getName());
                dataSet.setDescription(modelMeta.getDescription());
                dataSetOrRecord.addGenericMetadata(dataSet);
                if (schemaObj.get("items") instanceof JSONArray) {
                    JSONArray itemsArray = schemaObj.getJSONArray("items");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        // Non-object entries in an items array are skipped.
                        if (itemsArray.get(i) instanceof JSONObject) {
                            parseSchemaRecursive(modelMeta, itemsArray.getJSONObject(i), dataSet);
                        }
                    }
                } else if (schemaObj.get("items") instanceof JSONObject) {
                    parseSchemaRecursive(modelMeta, schemaObj.getJSONObject("items"), dataSet);
                }
            }
        }
    }

    /**
     * Matching ignores case, and any unknown type falls back to STRING, as does "string" itself.
     */
    private static FieldType getFieldTypeFromJsonType(String dataType) {
        if ("string".equalsIgnoreCase(dataType)) {
            return FieldType.STRING;
        }
        if ("boolean".equalsIgnoreCase(dataType)) {
            return FieldType.BOOLEAN;
        }
        if ("integer".equalsIgnoreCase(dataType)) {
            return FieldType.INT;
        }
        if ("number".equalsIgnoreCase(dataType)) {
            return FieldType.DOUBLE;
        }
        if ("null".equalsIgnoreCase(dataType)) {
            return FieldType.OTHER;
        }
        return FieldType.STRING;
    }

}
