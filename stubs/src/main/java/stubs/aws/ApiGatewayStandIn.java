/*
 * Stand-in for AWS API Gateway, which cannot be reached here. It serves, over HTTPS on
 * 127.0.0.1:443, the control plane (apigateway.<region>.amazonaws.com) and the methods of each API
 * (<apiId>.execute-api.<region>.amazonaws.com/<stage>/<path>) from an account file, checks SigV4
 * signatures and API keys, and answers each method with what it received.
 */
package stubs.aws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Clock;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.signer.Aws4Signer;
import software.amazon.awssdk.auth.signer.params.Aws4SignerParams;
import software.amazon.awssdk.http.SdkHttpFullRequest;
import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.regions.Region;

public final class ApiGatewayStandIn {
    /** The password of the keystore that the stand-in makes; clients use it for their trust store. */
    public static final String KEYSTORE_PASSWORD = "changeit";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX");
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/]+)/\\d{8}/([^/]+)/([^/]+)/");

    private final JsonNode account;
    private final String region;
    private final String controlHost;
    private final HttpsServer server;

    private ApiGatewayStandIn(JsonNode account, HttpsServer server) {
        this.account = account;
        this.region = account.path("region").asText();
        this.controlHost = "apigateway." + region + ".amazonaws.com";
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ApiGatewayStandIn <account.json> <work folder>");
            System.exit(2);
        }
        start(Path.of(args[0]), Path.of(args[1]));
        Path work = Path.of(args[1]).toAbsolutePath();
        System.out.println("AWS API Gateway stand-in listening on https://127.0.0.1:443. Point a JVM at it with:");
        System.out.println("  -Djdk.net.hosts.file=" + work.resolve("hosts") + " -Djavax.net.ssl.trustStore="
                + work.resolve("keystore.p12") + " -Djavax.net.ssl.trustStorePassword=" + KEYSTORE_PASSWORD);
    }

    /** Starts serving the account file; writes the keystore (when missing) and the hosts file. */
    public static ApiGatewayStandIn start(Path accountFile, Path workFolder) throws Exception {
        JsonNode account = JSON.readTree(accountFile.toFile());
        String region = account.path("region").asText();
        Files.createDirectories(workFolder);
        Path keystore = workFolder.resolve("keystore.p12");
        if (!Files.exists(keystore)) {
            makeKeystore(keystore, region);
        }
        StringBuilder hosts = new StringBuilder("127.0.0.1 apigateway." + region + ".amazonaws.com\n");
        for (JsonNode api : account.path("apis")) {
            hosts.append("127.0.0.1 ").append(api.path("id").asText()).append(".execute-api.").append(region)
                    .append(".amazonaws.com\n");
        }
        Files.writeString(workFolder.resolve("hosts"), hosts);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        ApiGatewayStandIn standIn = new ApiGatewayStandIn(account, server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    private static void makeKeystore(Path keystore, String region) throws IOException, InterruptedException {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "apigateway", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD,
                "-dname", "CN=apigateway." + region + ".amazonaws.com",
                "-ext", "SAN=dns:apigateway." + region + ".amazonaws.com,dns:*.execute-api." + region
                        + ".amazonaws.com").inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool could not make " + keystore);
        }
    }

    /**
     * The SigV4 Authorization value of a request that holds the Host header, the given headers and
     * the body, signed at the given x-amz-date by the AWS SDK's signer.
     */
    public static String sign(String method, String url, Map<String, String> headers, String body, String amzDate,
            String accessKeyId, String secretKey, String region) {
        URI uri = URI.create(url);
        String service = uri.getHost().startsWith("apigateway.") ? "apigateway" : "execute-api";
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        SdkHttpFullRequest request = SdkHttpFullRequest.builder().method(SdkHttpMethod.fromValue(method)).uri(uri)
                .putHeader("Host", uri.getHost()).contentStreamProvider(() -> new ByteArrayInputStream(content))
                .applyMutation(builder -> headers.forEach(builder::putHeader)).build();
        Aws4SignerParams params = Aws4SignerParams.builder()
                .awsCredentials(AwsBasicCredentials.create(accessKeyId, secretKey)).signingName(service)
                .signingRegion(Region.of(region))
                .signingClockOverride(Clock.fixed(ZonedDateTime.parse(amzDate, AMZ_DATE).toInstant(), ZoneOffset.UTC))
                .build();
        return Aws4Signer.create().sign(request, params).firstMatchingHeader("Authorization").orElse(null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String url = "https://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            if (host.equals(controlHost)) {
                String denied = checkSignature(exchange, method, url, body);
                if (denied != null) {
                    reply(exchange, 403, message(denied));
                } else if (!method.equals("GET")) {
                    reply(exchange, 404, message("No such operation: " + method + " " + uri.getPath()));
                } else {
                    controlPlane(exchange, uri.getPath().split("/"));
                }
            } else if (host.endsWith(".execute-api." + region + ".amazonaws.com")) {
                invoke(exchange, host.substring(0, host.indexOf('.')), method, uri, url, body);
            } else {
                reply(exchange, 404, message("Unknown host " + host));
            }
        } catch (Exception e) {
            reply(exchange, 500, message(String.valueOf(e)));
        }
    }

    /** Answers null when the request carries a valid signature of a known access key, else why not. */
    private String checkSignature(HttpExchange exchange, String method, String url, String body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String amzDate = exchange.getRequestHeaders().getFirst("x-amz-date");
        if (authorization == null || amzDate == null) {
            return "Missing Authentication Token";
        }
        Matcher credential = CREDENTIAL.matcher(authorization);
        JsonNode secret = credential.find() ? account.path("credentials").get(credential.group(1)) : null;
        if (secret == null) {
            return "The security token included in the request is invalid.";
        }
        // The whole Authorization value is rebuilt, signing only Host and the headers the SDK
        // signer adds itself, and then compared as text. A request that signs further headers, or
        // lays the header out differently, is refused here, while AWS checks whichever headers its
        // SignedHeaders names. This stub also never checks how old x-amz-date is, whereas AWS
        // rejects a signature whose date is too far from its own clock.
        if (!authorization.equals(
                sign(method, url, Map.of(), body, amzDate, credential.group(1), secret.asText(), region))) {
            return "The request signature we calculated does not match the signature you provided.";
        }
        return null;
    }

    private void controlPlane(HttpExchange exchange, String[] path) throws IOException {
        // path: "", "restapis", {id}, "stages" | "resources" [{resourceId}, "methods", {verb}] | "models", {name}
        if (path.length == 2 && path[1].equals("restapis")) {
            // Every API comes back in one page. This stub ignores limit and position query
            // parameters and returns no position token, unlike API Gateway, which pages this list.
            ArrayNode items = JSON.createArrayNode();
            for (JsonNode api : account.path("apis")) {
                items.addObject().put("id", api.path("id").asText()).put("name", api.path("name").asText())
                        .set("description", api.get("description"));
            }
            reply(exchange, 200, embedded(items));
            return;
        }
        JsonNode api = path.length > 3 && path[1].equals("restapis") ? find(account.path("apis"), "id", path[2]) : null;
        if (api == null) {
            reply(exchange, 404, message("Invalid API identifier specified"));
        } else if (path.length == 4 && path[3].equals("stages")) {
            reply(exchange, 200, embedded(api.path("stages")));
        } else if (path.length == 4 && path[3].equals("resources")) {
            ArrayNode items = JSON.createArrayNode();
            for (JsonNode resource : api.path("resources")) {
                ObjectNode item = items.addObject().put("id", resource.path("id").asText())
                        .put("path", resource.path("path").asText());
                ArrayNode links = item.putObject("_links").putArray("resource:methods");
                for (JsonNode verb : resource.path("methods")) {
                    String name = verb.path("httpMethod").asText();
                    links.addObject().put("name", name).put("title", name);
                }
            }
            reply(exchange, 200, embedded(items));
        } else if (path.length == 7 && path[3].equals("resources") && path[5].equals("methods")) {
            JsonNode resource = find(api.path("resources"), "id", path[4]);
            JsonNode verb = resource == null ? null : find(resource.path("methods"), "httpMethod", path[6]);
            if (verb == null) {
                reply(exchange, 404, message("Invalid Method identifier specified"));
                return;
            }
            ObjectNode method = verb.deepCopy();
            method.remove("methodResponses");
            ArrayNode responses = method.putObject("_embedded").putArray("method:responses");
            verb.path("methodResponses").fields().forEachRemaining(response -> responses.addObject()
                    .put("statusCode", response.getKey()).setAll((ObjectNode) response.getValue()));
            reply(exchange, 200, method);
        } else if (path.length == 5 && path[3].equals("models")) {
            JsonNode model = find(api.path("models"), "name", path[4]);
            if (model == null) {
                reply(exchange, 404, message("Invalid model name specified: " + path[4]));
                return;
            }
            ObjectNode reply = model.deepCopy();
            // The id given here is the model's name, while API Gateway gives each model a
            // generated identifier of its own.
            reply.put("id", model.path("name").asText()).put("schema", model.path("schema").toString());
            reply(exchange, 200, reply);
        } else {
            reply(exchange, 404, message("No such resource: " + String.join("/", path)));
        }
    }

    /** Calls a method of an API: checks stage, path, verb, signature and API key, then echoes the call. */
    private void invoke(HttpExchange exchange, String apiId, String verb, URI uri, String url, String body)
            throws IOException {
        JsonNode api = find(account.path("apis"), "id", apiId);
        String[] stageAndPath = uri.getRawPath().split("/", 3);
        if (api == null || stageAndPath.length < 2 || find(api.path("stages"), "stageName", stageAndPath[1]) == null) {
            reply(exchange, 403, message("Forbidden"));
            return;
        }
        String path = "/" + (stageAndPath.length > 2 ? stageAndPath[2] : "");
        // Resources are tried in the account file's order, and the first whose template fits wins,
        // even when it has no method for the verb. So a literal path listed after a template that
        // also fits is never reached, whereas API Gateway prefers the literal path.
        for (JsonNode resource : api.path("resources")) {
            Map<String, String> pathParameters = match(resource.path("path").asText(), path);
            if (pathParameters == null) {
                continue;
            }
            JsonNode method = find(resource.path("methods"), "httpMethod", verb);
            if (method == null) {
                reply(exchange, 403, message("Missing Authentication Token"));
                return;
            }
            String denied = method.path("authorizationType").asText().equals("AWS_IAM")
                    ? checkSignature(exchange, verb, url, body) : null;
            String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
            boolean keyAccepted = false;
            // Any key listed in the account opens every method of every API that requires a key;
            // API Gateway accepts a key only through a usage plan tied to that API's stage.
            for (JsonNode key : account.path("apiKeys")) {
                keyAccepted |= key.asText().equals(apiKey);
            }
            if (denied == null && method.path("apiKeyRequired").asBoolean() && !keyAccepted) {
                denied = "Forbidden";
            }
            if (denied != null) {
                reply(exchange, 403, message(denied));
                return;
            }
            ObjectNode echo = JSON.createObjectNode().put("httpMethod", verb)
                    .put("resourcePath", resource.path("path").asText()).put("stage", stageAndPath[1]);
            echo.set("pathParameters", JSON.valueToTree(pathParameters));
            ObjectNode query = echo.putObject("queryStringParameters");
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
                }
            }
            echo.set("body", body.isEmpty() ? null : JSON.readTree(body));
            reply(exchange, 200, echo);
            return;
        }
        reply(exchange, 404, message("No resource matches " + path));
    }

    /** The path parameters when the path fits the template, such as /pets/{petId}; else null. */
    private static Map<String, String> match(String template, String path) {
        String[] names = template.split("/", -1);
        String[] values = path.split("/", -1);
        if (names.length != values.length) {
            return null;
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            // Each template segment matches exactly one path segment. A greedy variable such as
            // {proxy+} therefore fits only a single segment and comes back under the name proxy+,
            // while API Gateway lets it span the rest of the path.
            if (names[i].startsWith("{") && names[i].endsWith("}") && !values[i].isEmpty()) {
                parameters.put(names[i].substring(1, names[i].length() - 1), decode(values[i]));
            } else if (!names[i].equals(values[i])) {
                return null;
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static JsonNode find(JsonNode items, String field, String value) {
        for (JsonNode item : items) {
            if (item.path(field).asText().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JsonNode embedded(JsonNode items) {
        ObjectNode page = JSON.createObjectNode();
        page.putObject("_embedded").set("item", items.isMissingNode() ? JSON.createArrayNode() : items);
        return page;
    }

    private static JsonNode message(String message) {
        return JSON.createObjectNode().put("message", message);
    }

    private static void reply(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
