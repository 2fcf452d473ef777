/*
 * Drives the adapter end to end the way the host does. ApiGatewayStandIn is started from the
 * sample account before all tests, and each test initializes a fresh adapter with the settings
 * read from the sample connection properties. The helpers chain the explorer calls in the order
 * the host needs: APIs, then the resources of an API, then the methods of a resource, then the
 * details of one method, which are saved as runtime JSON and invoked. The server and settings are
 * static and shared, so a test that stops the server must restart it, and a test that swaps the
 * static URL builder must put the default back.
 */
package com.wellato.apigateway.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.criteria.BatchContext;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.meta.ServiceMetadata;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceInputParam;
import com.wellato.adapter.service.runtime.ServiceOutput;
import com.wellato.apigateway.metadata.model.AWSAPIGatewayServiceMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIMetadata;
import com.wellato.apigateway.metadata.model.AWSAPIStageMetadata;
import com.wellato.apigateway.util.AWSAPIGatewayRulesTest;
import com.wellato.apigateway.util.DefaultAWSAPIGatewayURLBuilder;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.aws.ApiGatewayStandIn;
import stubs.host.HostRunner;
import stubs.host.HostRunner.Result;

/** Each job as the host drives it, against the AWS API Gateway stand-in on the sample account. */
class AWSAPIGatewayDataAdapterTest {
    private static final String API_ID = "a1b2c3d4e5";
    private static ApiGatewayStandIn standIn;
    /**
     * Filled once and shared by every test; tests that need other values copy it into a new
     * HashMap first, so the shared map keeps the sample values for the whole run.
     */
    private static final Map<String, Object> settings = new HashMap<>();

    @BeforeAll
    static void startStandIn() throws Exception {
        // exploreAResourceGivesItsMethodsWithoutARequest repeats this exact call to restart the
        // server, so the two calls must stay in step.
        standIn = ApiGatewayStandIn.start(Path.of("stubs/sample-account.json"), Path.of("target/aws-stub"));
        settings.putAll(HostRunner.connectionSettings("stubs/sample-connection.properties"));
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    /**
     * Initializes into a fresh Context and calls get on the Result at once, so a failed initialize
     * fails the test here instead of leaving a half-filled context for later calls; one adapter
     * may be initialized again with another map, as the wrong-secret test does.
     */
    private static Context initialize(DataAdapter adapter, Map<String, Object> connection) throws Exception {
        Context context = new Context();
        Result<DataAdapter> initialized = new Result<>();
        adapter.initialize(new ConnectionProperties(connection), context, initialized);
        initialized.get();
        return context;
    }

    /**
     * A null metadata gives the APIs, an API gives its resources and a resource gives its methods;
     * the second argument is passed as null throughout.
     */
    private static List<Metadata> explore(DataAdapter adapter, Context context, Metadata metadata) throws Exception {
        Result<List<Metadata>> explored = new Result<>();
        adapter.getMetaDataExplorer().explore(context, null, metadata, explored);
        return explored.get();
    }

    private static Metadata named(List<Metadata> list, String name) {
        // Takes the first entry with exactly that name; orElseThrow fails the test with
        // NoSuchElementException when the sample account has no such entry.
        return list.stream().filter(metadata -> name.equals(metadata.getName())).findFirst().orElseThrow();
    }

    /**
     * For details(adapter, context, "/pets/{petId}", "GET") it takes the first API, its resource
     * named /pets/{petId}, that resource's GET method, then fetchDetails to fill in parameters,
     * headers and models; taking the first API rests on PetStore being listed first, as
     * exploreListsTheApis checks.
     */
    private static AWSAPIGatewayServiceMetadata details(DataAdapter adapter, Context context, String resourcePath,
            String verb) throws Exception {
        Metadata api = explore(adapter, context, null).get(0);
        Metadata resource = named(explore(adapter, context, api), resourcePath);
        Result<Metadata> details = new Result<>();
        adapter.getMetaDataExplorer().fetchDetails(context, named(explore(adapter, context, resource), verb), details);
        return (AWSAPIGatewayServiceMetadata) details.get();
    }

    /** Invokes a method as the host does at run time: from its runtime JSON saved with the chosen stage. */
    private static Result<ServiceOutput> invoke(DataAdapter adapter, Context context, String resourcePath, String verb,
            ServiceInput input, Criteria criteria) throws Exception {
        MetadataFormatter formatter = adapter.getMetaDataExplorer().getMetadataFormatter();
        JSONObject runtime = new JSONObject(formatter.toJSON(details(adapter, context, resourcePath, verb), 0, true));
        // The chosen stage is written into the JSON before it is read back; the URL builder puts
        // it in the path, as the /prod/ segment expected in the URL rules test shows, so the
        // echoes below report stage=prod.
        ServiceMetadata service = (ServiceMetadata) formatter.fromJSON(runtime.put("stageName", "prod").toString());
        Result<ServiceOutput> output = new Result<>();
        // The Result goes back without get, so callers can assert either the output or the error
        // it carries.
        adapter.invokeService(service, input, context, criteria, output);
        return output;
    }

    @Test
    void connectionFormHasTheFourFields() throws Exception {
        // The list is compared in order, so the form must offer region, URL, access key id and
        // secret key in exactly this sequence.
        assertEquals(List.of("AWSAPIGatewayRegion", "AWSAPIGatewayURL", "AWSAPIGatewayAccessKeyId",
                "AWSAPIGatewaySecretKey"), new AWSAPIGatewayDataAdapter().getMetaDataExplorer()
                        .getConnectionInputMetadata().getConnectionInputs().stream().map(input -> input.getName())
                        .toList());
    }

    @Test
    void initializeStoresTheSettingsAndFallsBackToTheRegionUrl() throws Exception {
        // With the sample settings the context gets the regional endpoint for us-east-1, and the
        // access key id is copied across unchanged.
        Context context = initialize(new AWSAPIGatewayDataAdapter(), settings);
        assertEquals("https://apigateway.us-east-1.amazonaws.com", context.get("AWSAPIGatewayURL"));
        assertEquals(settings.get("AWSAPIGatewayAccessKeyId"), context.get("AWSAPIGatewayAccessKeyId"));

        Map<String, Object> withUrl = new HashMap<>(settings);
        // A URL given in the connection map wins over the regional one.
        withUrl.put("AWSAPIGatewayURL", "https://apigateway.example.test");
        assertEquals("https://apigateway.example.test",
                initialize(new AWSAPIGatewayDataAdapter(), withUrl).get("AWSAPIGatewayURL"));
    }

    @Test
    void testConnectionSucceedsWithTheRightSecretAndNamesTheStatusWithAWrongOne() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        Result<DataAdapter> tested = new Result<>();
        adapter.testConnection(tested, initialize(adapter, settings));
        // A successful test hands the adapter itself to the handler.
        assertSame(adapter, tested.get());

        Map<String, Object> wrongSecret = new HashMap<>(settings);
        // Signing with a wrong secret makes the server answer 403, which reaches the handler as a
        // DataAdapterException whose message carries the status code.
        wrongSecret.put("AWSAPIGatewaySecretKey", "not-the-secret");
        Result<DataAdapter> refused = new Result<>();
        adapter.testConnection(refused, initialize(adapter, wrongSecret));
        assertEquals("Test connection failed, status code : 403",
                assertThrows(DataAdapterException.class, refused::get).getMessage());
    }

    @Test
    void exploreListsTheApis() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        Result<List<Metadata>> explored = new Result<>();
        // The three-argument explore also lists the APIs; the first is PetStore, with its id and
        // description from the sample account.
        adapter.getMetaDataExplorer().explore(initialize(adapter, settings), null, explored);
        AWSAPIMetadata api = (AWSAPIMetadata) explored.get().get(0);
        assertEquals(List.of(API_ID, "PetStore", "Pets for sale"),
                List.of(api.getApiId(), api.getName(), api.getDescription()));
    }

    @Test
    void exploreAnApiGivesItsResourcesAndKeepsItsStages() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        Context context = initialize(adapter, settings);
        AWSAPIMetadata api = (AWSAPIMetadata) explore(adapter, context, null).get(0);
        // Exploring an API returns its resources by path in this order, and also stores the API's
        // stages on the API metadata and marks it explored, so the stages need no separate call.
        List<Metadata> resources = explore(adapter, context, api);
        assertEquals(List.of("/", "/pets", "/pets/{petId}", "/store/inventory"),
                resources.stream().map(Metadata::getName).toList());
        assertTrue(api.isExplored());
        AWSAPIStageMetadata prod = (AWSAPIStageMetadata) api.getStagesMetadataList().get(0);
        // Stage name, deployment id and description come from the account, with prod first and
        // test second.
        assertEquals(List.of("prod", "dep0001", "Production"),
                List.of(prod.getStageName(), prod.getDeploymentId(), prod.getDescription()));
        assertEquals("test", api.getStagesMetadataList().get(1).getName());
    }

    @Test
    void exploreAResourceGivesItsMethodsWithoutARequest() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        Context context = initialize(adapter, settings);
        Metadata pets = named(explore(adapter, context, explore(adapter, context, null).get(0)), "/pets");
        // With the server stopped, exploring /pets can only succeed from data already held in the
        // resource metadata, which shows that the methods are listed without a request.
        standIn.stop();
        try {
            List<Metadata> methods = explore(adapter, context, pets);
            assertEquals(List.of("GET", "POST"), methods.stream().map(Metadata::getName).toList());
            // Each method keeps its resource path, which the URL builder later needs.
            assertEquals("/pets", ((AWSAPIGatewayServiceMetadata) methods.get(1)).getResourcePath());
        } finally {
            // Reassigns the static field, so later tests and stopStandIn use the running server.
            standIn = ApiGatewayStandIn.start(Path.of("stubs/sample-account.json"), Path.of("target/aws-stub"));
        }
    }

    @Test
    void fetchDetailsReadsParametersHeadersAndModels() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        AWSAPIGatewayServiceMetadata service = details(adapter, initialize(adapter, settings), "/pets/{petId}", "GET");
        // Request parameters keep their full method.request keys, while the input params checked
        // below use only the last segment, petId and view.
        assertEquals(List.of("GET", "AWS_IAM", false, List.of("method.request.path.petId"),
                List.of("method.request.querystring.view")), List.of(service.getHttpMethod(),
                        service.getAuthorizationType(), service.getApiKeyRequired(), service.getRequestPathParameters(),
                        service.getRequestQueryParameters()));
        assertEquals("[petId, view]", service.getInputParamMetadata().getParamMetadata().stream()
                .map(Metadata::getName).sorted().toList().toString());
        // A request header keeps its short name and holds the full method.request.header key in
        // its description.
        assertEquals("method.request.header.X-Trace-Id",
                service.getInputParamMetadata().getServiceInputHeaders().getServiceHeader("X-Trace-Id").getDescription());
        assertEquals("ETag", service.getOutputParamMetadata().getServiceOutputHeaders().getServiceHeaders().get(0)
                .getName());
        assertEquals("Pet", service.getResponseModels().get(0).getModelId());
        // The Pet response model becomes a RECORD on the output side whose scalar fields are
        // params and whose nested parts are one RECORD and one DATASET child; names are sorted
        // because their order is not fixed.
        var pet = service.getOutputParamMetadata().getGenericMetadata().get(0);
        assertEquals(CollectionType.RECORD, pet.getType());
        assertEquals("[name, price, vaccinated]",
                pet.getParamMetadata().stream().map(Metadata::getName).sorted().toList().toString());
        assertEquals("[DATASET, RECORD]", pet.getGenericMetadata().stream().map(child -> child.getType().name())
                .sorted().toList().toString());
    }

    @Test
    void invokeGetFillsThePathAndAppendsQueryParamsAndFilters() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        ServiceInput input = new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("petId", "7"))
                .add(new ServiceInputParam("view", "full"));
        // petId fills the {petId} placeholder, view goes into the query string, and the EQ filter
        // on color is added as one more query parameter; the sample API echoes what it received.
        ServiceOutput output = invoke(adapter, initialize(adapter, settings), "/pets/{petId}", "GET", input,
                new Criteria().addFilter(new Filter("color", Filter.FilterType.EQ, "brown"))).get();
        assertEquals("DATASET[RECORD[body=null, httpMethod=GET, pathParameters:RECORD[petId=7], "
                + "queryStringParameters:RECORD[color=brown, view=full], resourcePath=/pets/{petId}, stage=prod]]",
                AWSAPIGatewayRulesTest.tree(output));

        // Slash, space, ampersand and equals sign in values must reach the server unchanged: the
        // builder percent-encodes them, and the echo reports them decoded, so x=1 does not turn
        // into a second query parameter.
        input = new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("petId", "7/8 b"))
                .add(new ServiceInputParam("view", "full size&x=1"));
        output = invoke(adapter, initialize(adapter, settings), "/pets/{petId}", "GET", input, null).get();
        assertTrue(AWSAPIGatewayRulesTest.tree(output).contains(
                "pathParameters:RECORD[petId=7/8 b], queryStringParameters:RECORD[view=full size&x=1]"));
    }

    @Test
    void invokePostSendsTheInputAsJsonBody() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        // The POST input record is sent as the JSON body and comes back in the echo as the body
        // record.
        ServiceInput input = new ServiceInput(CollectionType.RECORD, null).add(new ServiceInputParam("name", "Rex"))
                .add(new ServiceInputParam("price", 12.5));
        ServiceOutput output = invoke(adapter, initialize(adapter, settings), "/pets", "POST", input, null).get();
        assertTrue(AWSAPIGatewayRulesTest.tree(output).contains("body:RECORD[name=Rex, price=12.5], httpMethod=POST"));
    }

    @Test
    void nonOkReplyReachesOnErrorWithItsBody() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        // This resource refuses a call with no API key; null input and null criteria are accepted,
        // and the non-OK reply reaches the handler as an error whose message is the raw response
        // body.
        Result<ServiceOutput> output = invoke(adapter, initialize(adapter, settings), "/store/inventory", "GET", null,
                null);
        assertEquals("{\"message\":\"Forbidden\"}", assertThrows(DataAdapterException.class, output::get).getMessage());
    }

    @Test
    void sessionTokenGoesOutAsRequestHeader() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        Context context = initialize(adapter, settings);
        // A session token put under x-api-key goes out as a request header of that name, so the
        // same call that was refused above now succeeds.
        context.putSessionToken("x-api-key", "sample-api-key-0001");
        ServiceOutput output = invoke(adapter, context, "/store/inventory", "GET", null, null).get();
        assertTrue(AWSAPIGatewayRulesTest.tree(output).contains("resourcePath=/store/inventory"));
    }

    @Test
    void callersUrlBuilderServesEveryAdapter() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        // The builder is set through a static method, so it serves every adapter, not only this
        // one; this one swaps the /prod/ stage segment for /test/.
        AWSAPIGatewayDataAdapter.setAwsAPIGatewayURLBuilder(new DefaultAWSAPIGatewayURLBuilder() {
            @Override
            public String buildEndpointURL(AWSAPIGatewayServiceMetadata service, ServiceInput input, Context context,
                    Criteria criteria) throws DataAdapterException {
                return super.buildEndpointURL(service, input, context, criteria).replace("/prod/", "/test/");
            }
        });
        try {
            ServiceOutput output = invoke(adapter, initialize(adapter, settings), "/pets", "GET", null, null).get();
            // stage=test in the echo shows that the adapter calls the builder's URL rather than
            // rebuilding it from the saved stage name prod.
            assertTrue(AWSAPIGatewayRulesTest.tree(output).contains("stage=test"));
        } finally {
            // Restores the default builder so that later tests, which share the static setting,
            // reach the prod stage again.
            AWSAPIGatewayDataAdapter.setAwsAPIGatewayURLBuilder(new DefaultAWSAPIGatewayURLBuilder());
        }
    }

    @Test
    void descriptorsAndDestroy() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        // Name and display name are both AWS API Gateway; no criteria params are supported and no
        // batching is preferred.
        assertEquals(Map.of(AdapterPropertyType.name, "AWS API Gateway", AdapterPropertyType.displayName,
                "AWS API Gateway"), adapter.getAdapterProperties());
        assertTrue(adapter.getSupportedCriteriaParams().isEmpty());
        assertEquals(BatchContext.BATCHTYPE.NONE, adapter.getPreferredBatchingType());
        Result<DataAdapter> destroyed = new Result<>();
        // destroy accepts a fresh Context and hands the adapter back to the handler.
        adapter.destroy(new Context(), destroyed);
        assertSame(adapter, destroyed.get());
    }

    @Test
    void unsupportedOperationsThrow() throws Exception {
        AWSAPIGatewayDataAdapter adapter = new AWSAPIGatewayDataAdapter();
        // create and exploreEntities throw DataAdapterException from the call itself instead of
        // reporting through the handler.
        assertThrows(DataAdapterException.class, () -> adapter.create(null, new Context(), new Result<>()));
        MetadataExplorer explorer = adapter.getMetaDataExplorer();
        assertThrows(DataAdapterException.class, () -> explorer.exploreEntities(new Context(), null, new Result<>()));
    }
}
