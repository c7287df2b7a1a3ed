/*
 * Stand-in for a Docker Engine, which these machines don't run (there is only the docker client).
 * It answers, on 127.0.0.1, the Engine API requests that docker-java sends for moodle-grading's
 * RunGradleInDocker: create, start, logs, inspect, stop and remove a container. It pulls and runs no
 * image: a container's Cmd runs as a local process in the host folder that HostConfig.Binds maps onto
 * its WorkingDir, with its Env added, so whatever `gradle` this program's PATH holds plays the image's
 * part.
 *
 * Start: java -jar stubs/target/stubs-1.0.0.jar PORT (0 takes a free one; the port in use is printed),
 * then point docker-java at it with DOCKER_HOST=tcp://127.0.0.1:PORT.
 */
package hr.fer.oop.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DockerEngineStandIn {

  private static final ObjectMapper JSON = new ObjectMapper();
  private static final Pattern CONTAINER_PATH = Pattern.compile("/containers/([^/]+)(/[a-z]+)?");
  private static final byte STDOUT = 1;
  private static final byte STDERR = 2;

  /** A container: its request, and once started, its process and the frames of its output. */
  private static class Container {
    final JsonNode config;
    Process process;
    Integer exitCode;
    final List<byte[]> frames = new ArrayList<>();
    int openStreams;

    Container(JsonNode config) {
      this.config = config;
    }

    synchronized void addFrame(byte streamType, byte[] data, int length) {
      frames.add(ByteBuffer.allocate(8 + length).put(streamType).put(new byte[3]).putInt(length)
          .put(data, 0, length).array());
      notifyAll();
    }

    synchronized void streamClosed() {
      openStreams--;
      notifyAll();
    }

    /** @return frame number index, or null when the output has ended and all frames are taken */
    synchronized byte[] frame(int index) throws InterruptedException {
      while (index == frames.size() && openStreams > 0) {
        wait();
      }
      return index < frames.size() ? frames.get(index) : null;
    }
  }

  private final Map<String, Container> containers = new ConcurrentHashMap<>();

  public static void main(String[] args) throws IOException {
    HttpServer server = HttpServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", new DockerEngineStandIn()::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    System.out.println("Docker Engine stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String method = exchange.getRequestMethod();
      String path = exchange.getRequestURI().getPath();
      if (method.equals("POST") && path.equals("/containers/create")) {
        String id = UUID.randomUUID().toString().replace("-", "");
        containers.put(id, new Container(JSON.readTree(exchange.getRequestBody())));
        respond(exchange, 201, Map.of("Id", id, "Warnings", List.of()));
        return;
      }
      Matcher matcher = CONTAINER_PATH.matcher(path);
      Container container = matcher.matches() ? containers.get(matcher.group(1)) : null;
      if (container == null) {
        respond(exchange, 404, Map.of("message", "No such container or path: " + path));
        return;
      }
      String action = method + " " + (matcher.group(2) == null ? "" : matcher.group(2));
      switch (action) {
        case "POST /start" -> {
          start(container);
          respond(exchange, 204, null);
        }
        case "GET /logs" -> streamLogs(exchange, container);
        case "GET /json" -> respond(exchange, 200, Map.of("Id", matcher.group(1), "State", state(container)));
        case "POST /stop" -> {
          if (container.process != null) {
            container.process.destroy();
          }
          respond(exchange, 204, null);
        }
        case "DELETE " -> {
          containers.remove(matcher.group(1));
          respond(exchange, 204, null);
        }
        default -> respond(exchange, 404, Map.of("message", "Not handled: " + method + " " + path));
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private static void start(Container container) {
    JsonNode config = container.config;
    List<String> cmd = new ArrayList<>();
    config.path("Cmd").forEach(c -> cmd.add(c.asText()));
    ProcessBuilder builder = new ProcessBuilder(cmd);
    String workingDir = config.path("WorkingDir").asText();
    for (JsonNode bind : config.path("HostConfig").path("Binds")) {
      String[] parts = bind.asText().split(":");
      if (parts.length > 1 && parts[1].equals(workingDir)) {
        builder.directory(Path.of(parts[0]).toFile());
      }
    }
    for (JsonNode env : config.path("Env")) {
      String[] keyValue = env.asText().split("=", 2);
      builder.environment().put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
    }
    synchronized (container) {
      try {
        container.process = builder.start();
        container.openStreams = 2;
        pump(container, container.process.getInputStream(), STDOUT);
        pump(container, container.process.getErrorStream(), STDERR);
      } catch (IOException e) {
        byte[] message = (e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
        container.addFrame(STDERR, message, message.length);
        container.exitCode = 127;
      }
    }
  }

  private static void pump(Container container, InputStream stream, byte streamType) {
    Thread pump = new Thread(() -> {
      byte[] buffer = new byte[8192];
      try (stream) {
        for (int read; (read = stream.read(buffer)) != -1;) {
          container.addFrame(streamType, buffer, read);
        }
      } catch (IOException e) {
        // the process is gone: its output ends here
      }
      container.streamClosed();
    });
    pump.setDaemon(true);
    pump.start();
  }

  /** Streams the container's output as Docker's multiplexed frames, until its process ends. */
  private static void streamLogs(HttpExchange exchange, Container container)
      throws IOException, InterruptedException {
    exchange.getResponseHeaders().set("Content-Type", "application/vnd.docker.multiplexed-stream");
    exchange.sendResponseHeaders(200, 0);
    OutputStream body = exchange.getResponseBody();
    byte[] frame;
    for (int index = 0; (frame = container.frame(index)) != null; index++) {
      body.write(frame);
      body.flush();
    }
    if (container.process != null) {
      container.process.waitFor();
    }
  }

  private static Map<String, Object> state(Container container) {
    Process process = container.process;
    boolean running = process != null && process.isAlive();
    int exitCode = container.exitCode != null ? container.exitCode : running || process == null ? 0 : process.exitValue();
    return Map.of("Running", running, "ExitCode", exitCode);
  }

  private static void respond(HttpExchange exchange, int status, Object json) throws IOException {
    if (json == null) {
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    byte[] body = JSON.writeValueAsBytes(json);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
  }
}
