/*
 * Checks the helper rules with no server: request signing against ApiGatewayStandIn.sign, endpoint
 * URL building, request body and result tree conversion, model schema parsing, the runtime JSON
 * round trip, and handling of replies by content type. tree is public and static so that
 * AWSAPIGatewayDataAdapterTest renders its outputs the same way. service builds a minimal GET
 * service that each test extends as it needs.
 */
package com.wellato.apigateway.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.async.AsyncHttp;
import com.wellato.adapter.async.AsyncResponse;
import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.meta.GenericMetadata;
import com.wellato.adapter.service.meta.ServiceParamMetadata;
import com.wellato.adapter.service.runtime.ServiceData;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceInputParam;
import com.wellato.apigateway.adapter.AWSAPIGatewayDataAdapter;
import com.wellato.apigateway.metadata.AWSAPIGatewayMetadataFormatter;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceInputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceOutputMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIModelMetadata;

import java.net.http.HttpHeaders;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.aws.ApiGatewayStandIn;
import stubs.host.HostRunner;

/** The rules that the jobs rest on, with no server. */
public class AWSAPIGatewayRulesTest {

    /** Renders runtime data as text with the children of each node sorted, as JSON object keys come unordered. */
    public static String tree(ServiceData data) {
        // An unnamed node, such as the outer DATASET or a RECORD inside a list, prints only its
        // type.
        String name = data.getName() == null ? "" : data.getName();
        if (data.getType() == CollectionType.PARAM) {
            // PARAM leaves print as name=value, and an unnamed value in a list prints as =calm.
            return name + "=" + ((ServiceInputParam) data).getValue();
        }
        // Children are rendered and then sorted as strings, so the order JSON gives makes no
        // difference; for example =calm sorts before RECORD[] because = comes before R.
        return (name.isEmpty() ? "" : name + ":") + data.getType() + data.getParamRecordDataset().stream()
                .map(AWSAPIGatewayRulesTest::tree).sorted().collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * The service is a GET on apiId abc and stage prod with authorization type NONE.
     */
    private static AWSAPIGatewayServiceMetadata service(String resourcePath) {
        AWSAPIGatewayServiceMetadata service = new AWSAPIGatewayServiceMetadata();
        service.setApiId("abc");
        service.setStageName("prod");
        service.setResourcePath(resourcePath);
        service.setHttpMethod("GET");
        service.setAuthorizationType("NONE");
        return service;
    }

    @Test
    void signatureMatchesTheAwsSdkSigner() throws Exception {
        // One timestamp feeds both signers, because the signature depends on it; the four requests
        // cover no query, a query, a JSON body, and an already encoded path and query with
        // reserved characters.
        String date = AWSAPIGatewayUtil.getAmzDate();
        String[][] requests = { { "GET", "https://apigateway.us-east-1.amazonaws.com/restapis", "" },
                { "GET", "https://abc.execute-api.us-east-1.amazonaws.com/prod/pets?type=dog&limit=2", "" },
                { "POST", "https://abc.execute-api.us-east-1.amazonaws.com/prod/pets", "{\"name\":\"Rex\"}" },
                { "GET", "https://abc.execute-api.us-east-1.amazonaws.com/prod/pets/a%2Fb%20c?view=full%20size&q=a%3Db*~",
                        "" } };
        for (String[] request : requests) {
            // ApiGatewayStandIn.sign takes an empty map for no headers where signRequestV4 takes
            // null; the URL is the assertion message, so a mismatch names its request.
            assertEquals(ApiGatewayStandIn.sign(request[0], request[1], Map.of(), request[2], date, "AKID", "secret",
                    "us-east-1"), AWSAPIGatewayUtil.signRequestV4(request[0], request[1], date, "us-east-1", "AKID",
                            "secret", request[2], null), request[1]);
        }
        // The POST is signed again with x-api-key and Content-Type headers, so extra headers must
        // enter the signature the same way on both sides.
        Map<String, String> headers = Map.of("x-api-key", "key", "Content-Type", "application/json");
        assertEquals(ApiGatewayStandIn.sign("POST", requests[2][1], headers, requests[2][2], date, "AKID", "secret",
                "us-east-1"), AWSAPIGatewayUtil.signRequestV4("POST", requests[2][1], date, "us-east-1", "AKID",
                        "secret", requests[2][2], headers));
    }

    @Test
    void endpointUrlFillsPathParamsAndAppendsQueryParamsAndEqFilters() throws Exception {
        AWSAPIGatewayServiceMetadata service = service("/pets/{petId}");
        service.getRequestPathParameters().add("method.request.path.petId");
        service.getRequestQueryParameters().add("method.request.querystring.view");
        ServiceInput input = new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("petId", "7"))
                .add(new ServiceInputParam("view", "full")).add(new ServiceInputParam("other", "x"));
        Context context = new Context();
        context.put("AWSAPIGatewayRegion", "us-east-1");
        DefaultAWSAPIGatewayURLBuilder builder = new DefaultAWSAPIGatewayURLBuilder();

        // Only parameters named in the service's path and query lists are used, so other is
        // dropped; the EQ filter is appended after them, giving view=full&color=brown.
        assertEquals("https://abc.execute-api.us-east-1.amazonaws.com/prod/pets/7?view=full&color=brown",
                builder.buildEndpointURL(service, input, context,
                        new Criteria().addFilter(new Filter("color", Filter.FilterType.EQ, "brown"))));
        ServiceInput reserved = new ServiceInput(CollectionType.RECORD, null)
                .add(new ServiceInputParam("petId", "a/b c")).add(new ServiceInputParam("view", "full&x=1"));
        // Each value is percent-encoded: / becomes %2F, space %20, & %26 and = %3D, and the filter
        // value a b becomes a%20b.
        assertEquals("https://abc.execute-api.us-east-1.amazonaws.com/prod/pets/a%2Fb%20c?view=full%26x%3D1&color=a%20b",
                builder.buildEndpointURL(service, reserved, context,
                        new Criteria().addFilter(new Filter("color", Filter.FilterType.EQ, "a b"))));
        // A null value leaves the {petId} placeholder as it is and drops the view parameter, so
        // the URL has no query at all.
        assertEquals("https://abc.execute-api.us-east-1.amazonaws.com/prod/pets/{petId}", builder.buildEndpointURL(
                service, new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("petId", null))
                        .add(new ServiceInputParam("view", null)), context, null));
        // A filter other than EQ, such as NE, and a composite filter both make the builder throw
        // DataAdapterException.
        assertThrows(DataAdapterException.class, () -> builder.buildEndpointURL(service, input, context,
                new Criteria().addFilter(new Filter("color", Filter.FilterType.NE, "brown"))));
        assertThrows(DataAdapterException.class, () -> builder.buildEndpointURL(service, input, context,
                new Criteria().addFilter(new CompositeFilter())));
    }

    @Test
    void requestBodyFromRecordAndFromDataset() {
        // A RECORD becomes a JSON object and a named DATASET inside it an array of objects;
        // similar compares objects without regard to key order.
        ServiceInput record = new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("name", "Rex"))
                .add(new ServiceInput(CollectionType.DATASET, "tags").add(
                        new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("label", "calm"))));
        assertTrue(new JSONObject("{\"name\":\"Rex\",\"tags\":[{\"label\":\"calm\"}]}")
                .similar(new JSONObject(AWSAPIGatewayConnectorUtil.prepareRequestBody(record))));

        // A DATASET at the top becomes a JSON array with one object per RECORD, compared in input
        // order.
        ServiceInput dataset = new ServiceInput(CollectionType.DATASET, null)
                .add(new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("name", "Rex")))
                .add(new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("name", "Tom")));
        assertTrue(new JSONArray("[{\"name\":\"Rex\"},{\"name\":\"Tom\"}]")
                .similar(new JSONArray(AWSAPIGatewayConnectorUtil.prepareRequestBody(dataset))));
    }

    @Test
    void serviceOutputTreeFromNestedJson() {
        // The top JSON object becomes one RECORD inside a DATASET; the nested object pet becomes a
        // named RECORD, the array tags a DATASET, the string calm an unnamed PARAM and the empty
        // object an empty RECORD.
        assertEquals("DATASET[RECORD[count=2, pet:RECORD[name=Rex, tags:DATASET[=calm, RECORD[]]]]]",
                tree(AWSAPIGatewayConnectorUtil
                        .prepareResults("{\"pet\":{\"name\":\"Rex\",\"tags\":[\"calm\",{}]},\"count\":2}")));
    }

    @Test
    void modelSchemaBecomesRecordsDatasetsAndParams() {
        AWSAPIModelMetadata model = new AWSAPIModelMetadata("Pet", "application/json", "abc");
        model.setRawSchema("{\"type\":\"object\",\"required\":[\"name\"],\"properties\":{\"name\":{\"type\":\"string\"},"
                + "\"age\":{\"type\":\"integer\"},\"owner\":{\"type\":\"object\",\"properties\":{\"vip\":{\"type\":\"boolean\"}}},"
                + "\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"object\",\"properties\":{\"weight\":{\"type\":\"number\"}}}}}}");
        // A request model is parsed into the input side only, so the output metadata stays empty.
        model.setRequestModel(true);
        AWSAPIGatewayServiceMetadata service = service("/pets");
        service.setInputParamMetadata(new AWSAPIGatewayServiceInputMetadata());
        service.setOutputParamMetadata(new AWSAPIGatewayServiceOutputMetadata());

        AWSAPIGatewayUtil.parseModelSchema(model, service);

        assertTrue(service.getOutputParamMetadata().getGenericMetadata().isEmpty());
        GenericMetadata record = service.getInputParamMetadata().getGenericMetadata().get(0);
        assertEquals(CollectionType.RECORD, record.getType());
        assertEquals("Pet", record.getName());
        Map<String, ServiceParamMetadata> params = record.getParamMetadata().stream()
                .collect(Collectors.toMap(ServiceParamMetadata::getName, param -> param));
        // Only the scalar properties become params; owner and tags, an object and an array, become
        // child metadata instead.
        assertEquals("[age, name]", params.keySet().stream().sorted().toList().toString());
        // A property in the schema's required list is not nullable, and the others are.
        assertFalse(params.get("name").isNullable());
        assertTrue(params.get("age").isNullable());
        // Schema type integer maps to INT, boolean to BOOLEAN and number to DOUBLE.
        assertEquals("INT", params.get("age").getType().name());
        // Children are keyed by type, which works because owner gives the one RECORD and tags the
        // one DATASET; toMap throws on two children of the same type.
        Map<CollectionType, GenericMetadata> children = record.getGenericMetadata().stream()
                .collect(Collectors.toMap(GenericMetadata::getType, child -> child));
        assertEquals("BOOLEAN", children.get(CollectionType.RECORD).getParamMetadata().get(0).getType().name());
        // The array's item schema becomes a RECORD inside the DATASET, holding weight.
        GenericMetadata item = children.get(CollectionType.DATASET).getGenericMetadata().get(0);
        assertEquals("weight", item.getParamMetadata().get(0).getName());
        assertEquals("DOUBLE", item.getParamMetadata().get(0).getType().name());
    }

    @Test
    void runtimeJsonReadsBackIntoServiceMetadata() throws Exception {
        AWSAPIGatewayServiceMetadata service = service("/pets/{petId}");
        service.setName("GET");
        service.setApiKeyRequired(true);
        service.getRequestPathParameters().add("method.request.path.petId");
        service.getRequestQueryParameters().add("method.request.querystring.view");
        AWSAPIGatewayMetadataFormatter formatter = new AWSAPIGatewayMetadataFormatter();

        // Every field checked below, including both parameter key lists, must survive toJSON and
        // fromJSON.
        AWSAPIGatewayServiceMetadata back = (AWSAPIGatewayServiceMetadata) formatter
                .fromJSON(formatter.toJSON(service, 0, true));

        assertEquals(List.of("abc", "prod", "/pets/{petId}", "GET", "NONE", true, List.of("method.request.path.petId"),
                List.of("method.request.querystring.view")), List.of(back.getApiId(), back.getStageName(),
                        back.getResourcePath(), back.getHttpMethod(), back.getAuthorizationType(),
                        back.getApiKeyRequired(), back.getRequestPathParameters(), back.getRequestQueryParameters()));
        // A blank string reads back as null instead of failing.
        assertNull(formatter.fromJSON(" "));
    }

    @Test
    void replyWithoutJsonContentTypeReachesTheHandlerAsError() throws Exception {
        Context context = new Context();
        context.put("AWSAPIGatewayRegion", "us-east-1");
        // Covers a reply with no Content-Type header and one with a non-JSON type; a fresh adapter
        // per case captures that case's contentType in its client.
        for (String contentType : new String[] { null, "text/plain" }) {
            AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter() {
                @Override
                protected AsyncHttp prepareAsyncHttpClient() {
                    // The client answers at once with status 200 and an empty JSON object, so only
                    // the Content-Type decides the outcome; the filter given to HttpHeaders.of
                    // keeps every header.
                    return (url, method, ctx, payload, headers, handler) -> handler.onSuccess(new AsyncResponse(200,
                            "{}", HttpHeaders.of(contentType == null ? Map.of() : Map.of("Content-Type",
                                    List.of(contentType)), (name, value) -> true)), ctx);
                }
            };
            HostRunner.Result<com.wellato.adapter.service.runtime.ServiceOutput> output = new HostRunner.Result<>();
            adapter.invokeService(service("/pets"), null, context, null, output);
            // Even with status 200 the handler receives a DataAdapterException, whose cause
            // carries the reason.
            Exception error = assertThrows(DataAdapterException.class, output::get);
            // The assertion message names the content type tried.
            assertTrue(error.getCause().getMessage().contains(contentType == null ? "ContentType Header Not Found"
                    : "only JSON response"), String.valueOf(contentType));
        }
    }
}
