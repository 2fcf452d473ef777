/*
 * Stand-in for the middleware host that loads data adapters: it loads the adapter by class name,
 * initializes it with connection settings from a properties file, runs one job, prints what comes
 * back and destroys the adapter.
 */
package stubs.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.wellato.adapter.AdapterPropertyType;
import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.ConnectionInputPropertyMetadata;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.service.constants.CollectionType;
import com.wellato.adapter.service.meta.GenericMetadata;
import com.wellato.adapter.service.meta.ServiceHeaderMetadata;
import com.wellato.adapter.service.meta.ServiceHeadersMetadata;
import com.wellato.adapter.service.meta.ServiceMetadata;
import com.wellato.adapter.service.meta.ServiceParamMetadata;
import com.wellato.adapter.service.runtime.ServiceData;
import com.wellato.adapter.service.runtime.ServiceInput;
import com.wellato.adapter.service.runtime.ServiceInputParam;
import com.wellato.adapter.service.runtime.ServiceOutput;

import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class HostRunner {
    private static final String ADAPTER_CLASS = "com.wellato.apigateway.adapter.AWSAPIGatewayDataAdapter";
    private static final String USAGE = "usage: HostRunner <connection.properties> test | explore [apiId]"
            + " | details <apiId> <resourcePath> <verb>"
            + " | invoke <apiId> <resourcePath> <verb> <stage> [name=value]... [filter:key=value]... [token:name=value]...";

    private final DataAdapter adapter;
    private final Context context = new Context();

    private HostRunner(DataAdapter adapter) {
        this.adapter = adapter;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println(USAGE);
            System.exit(2);
        }
        Map<String, Object> connection = connectionSettings(args[0]);
        HostRunner host = new HostRunner(
                (DataAdapter) Class.forName(ADAPTER_CLASS).getDeclaredConstructor().newInstance());
        int status = 0;
        try {
            Result<DataAdapter> initialized = new Result<>();
            host.adapter.initialize(new ConnectionProperties(connection), host.context, initialized);
            initialized.get();
            host.run(args);
        } catch (DataAdapterException e) {
            System.out.println("Error: " + e.getMessage());
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                System.out.println("  caused by: " + cause);
            }
            status = 1;
        } finally {
            host.adapter.destroy(host.context, new Result<>());
        }
        System.exit(status);
    }

    /** The connection settings of a properties file, as the host hands them to initialize. */
    public static Map<String, Object> connectionSettings(String file) throws Exception {
        Properties settings = new Properties();
        try (Reader reader = new FileReader(file)) {
            settings.load(reader);
        }
        Map<String, Object> connection = new HashMap<>();
        settings.forEach((name, value) -> connection.put((String) name, value));
        return connection;
    }

    private void run(String[] args) throws Exception {
        MetadataExplorer explorer = adapter.getMetaDataExplorer();
        switch (args[1]) {
            case "test" -> {
                System.out.println("Adapter: " + adapter.getAdapterProperties().get(AdapterPropertyType.name));
                System.out.println("Connection form:");
                for (ConnectionInputPropertyMetadata input : explorer.getConnectionInputMetadata().getConnectionInputs()) {
                    System.out.println("  " + input.getName() + " (" + input.getDisplayName() + ", " + input.getType() + ")");
                }
                Result<DataAdapter> tested = new Result<>();
                adapter.testConnection(tested, context);
                tested.get();
                System.out.println("Test connection: succeeded");
            }
            case "explore" -> {
                if (args.length == 2) {
                    System.out.println("APIs:");
                    for (Metadata api : explore(explorer, null)) {
                        System.out.println("  " + property(api, "ApiId") + "  " + api.getName() + "  " + api.getDescription());
                    }
                } else {
                    Metadata api = api(explorer, args[2]);
                    List<Metadata> resources = explore(explorer, api);
                    System.out.println("API " + api.getName() + " (" + args[2] + ")");
                    System.out.println("Stages:");
                    for (Object stage : (List<?>) property(api, "StagesMetadataList")) {
                        Metadata metadata = (Metadata) stage;
                        System.out.println("  " + metadata.getName() + "  " + metadata.getDescription());
                    }
                    System.out.println("Resources and their methods:");
                    for (Metadata resource : resources) {
                        System.out.println("  " + resource.getName());
                        for (Metadata method : explore(explorer, resource)) {
                            System.out.println("    " + method.getName());
                        }
                    }
                }
            }
            case "details" -> {
                ServiceMetadata service = details(explorer, args);
                System.out.println(args[4] + " " + args[3] + " of API " + args[2]);
                System.out.println("Input:");
                printMetadata(service.getInputParamMetadata(), "  ");
                printHeaders(service.getInputParamMetadata().getServiceInputHeaders());
                System.out.println("Output:");
                printMetadata(service.getOutputParamMetadata(), "  ");
                printHeaders(service.getOutputParamMetadata().getServiceOutputHeaders());
                MetadataFormatter formatter = explorer.getMetadataFormatter();
                System.out.println("Runtime JSON: " + formatter.toJSON(service, 0, true));
                System.out.println("Design-time JSON: " + formatter.toJSON(service));
            }
            case "invoke" -> {
                MetadataFormatter formatter = explorer.getMetadataFormatter();
                ObjectNode runtime = (ObjectNode) new ObjectMapper()
                        .readTree(formatter.toJSON(details(explorer, args), 0, true));
                runtime.put("stageName", args[5]);
                ServiceMetadata service = (ServiceMetadata) formatter.fromJSON(runtime.toString());
                ServiceInput input = new ServiceInput(CollectionType.RECORD, null);
                Criteria criteria = new Criteria();
                for (int i = 6; i < args.length; i++) {
                    String[] pair = args[i].replaceFirst("^(filter|token):", "").split("=", 2);
                    if (args[i].startsWith("filter:")) {
                        criteria.addFilter(new Filter(pair[0], Filter.FilterType.EQ, pair[1]));
                    } else if (args[i].startsWith("token:")) {
                        context.putSessionToken(pair[0], pair[1]);
                    } else {
                        input.add(new ServiceInputParam(pair[0], pair[1]));
                    }
                }
                Result<ServiceOutput> output = new Result<>();
                adapter.invokeService(service, input, context, criteria, output);
                ServiceOutput result = output.get();
                System.out.println("Output:");
                printData(result, "  ");
            }
            default -> throw new IllegalArgumentException(USAGE);
        }
    }

    /** Reaches the method by exploring the API and its resource, then fetches its details. */
    private ServiceMetadata details(MetadataExplorer explorer, String[] args) throws Exception {
        if (args.length < 5) {
            throw new IllegalArgumentException(USAGE);
        }
        Metadata api = api(explorer, args[2]);
        Metadata resource = find(explore(explorer, api), m -> args[3].equals(m.getName()), args[3]);
        Metadata method = find(explore(explorer, resource), m -> args[4].equalsIgnoreCase(m.getName()), args[4]);
        Result<Metadata> details = new Result<>();
        explorer.fetchDetails(context, method, details);
        return (ServiceMetadata) details.get();
    }

    /** Finds an API among the explored ones by its id. */
    private Metadata api(MetadataExplorer explorer, String apiId) throws Exception {
        return find(explore(explorer, null), m -> apiId.equals(property(m, "ApiId")), apiId);
    }

    private List<Metadata> explore(MetadataExplorer explorer, Metadata metadata) throws Exception {
        Result<List<Metadata>> explored = new Result<>();
        explorer.explore(context, null, metadata, explored);
        return explored.get();
    }

    private static Metadata find(List<Metadata> list, Predicate<Metadata> wanted, String name) {
        return list.stream().filter(wanted).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Not found by exploring: " + name));
    }

    /** Reads a bean property that the adapter's metadata offers beyond the SDK's interfaces. */
    private static Object property(Object bean, String name) {
        try {
            return bean.getClass().getMethod("get" + name).invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printMetadata(GenericMetadata metadata, String indent) {
        for (ServiceParamMetadata param : metadata.getParamMetadata()) {
            System.out.println(indent + "param " + param.getName() + " " + param.getType()
                    + (param.isNullable() ? " nullable" : ""));
        }
        for (GenericMetadata child : metadata.getGenericMetadata()) {
            System.out.println(indent + child.getType() + " " + child.getName());
            printMetadata(child, indent + "  ");
        }
    }

    private static void printHeaders(ServiceHeadersMetadata headers) {
        if (headers != null) {
            for (ServiceHeaderMetadata header : headers.getServiceHeaders()) {
                System.out.println("  header " + header.getName());
            }
        }
    }

    private static void printData(ServiceData data, String indent) {
        String name = data.getName() == null ? "" : data.getName() + " ";
        if (data.getType() == CollectionType.PARAM) {
            System.out.println(indent + name + "= " + ((ServiceInputParam) data).getValue());
        } else {
            System.out.println(indent + name + data.getType());
            for (ServiceData child : data.getParamRecordDataset()) {
                printData(child, indent + "  ");
            }
        }
    }

    /** Waits for an adapter's handler. */
    public static final class Result<T> implements AsyncHandler<T> {
        private final CompletableFuture<T> future = new CompletableFuture<>();

        @Override
        public void onSuccess(T result, Context context) {
            future.complete(result);
        }

        @Override
        public void onError(DataAdapterException error, Context context) {
            future.completeExceptionally(error);
        }

        public T get() throws Exception {
            try {
                return future.get(60, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                throw (Exception) e.getCause();
            }
        }
    }
}
