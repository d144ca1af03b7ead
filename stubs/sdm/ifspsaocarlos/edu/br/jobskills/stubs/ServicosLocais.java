// Stand-in for the ViaCEP address lookup (GET /ws/{cep}/json) and the Google Distance Matrix
// (GET /maps/api/distancematrix/json) web services, served on loopback for runs and tests.
package sdm.ifspsaocarlos.edu.br.jobskills.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers CEP lookups and distance-matrix queries from a fixed in-memory table over a loopback
 * HTTP server, which iniciar starts and then points the app's two base-URL system properties at. A
 * place is found either by a CEP in its text or by a "city/UF" pair. Distances are computed from
 * the table's coordinates.
 */
public final class ServicosLocais {

    /** cep|logradouro|complemento|bairro|localidade|uf|ibge|latitude|longitude; a city's first row is its center. */
    private static final String TABELA = """
            13566-590|Avenida Trabalhador São-carlense||Parque Arnold Schimidt|São Carlos|SP|3548906|-22.0070|-47.8951
            13565-905|Rodovia Washington Luís||Monjolinho|São Carlos|SP|3548906|-21.9837|-47.8808
            01001-000|Praça da Sé|lado ímpar|Sé|São Paulo|SP|3550308|-23.5503|-46.6340
            01310-100|Avenida Paulista|de 612 a 1510 - lado par|Bela Vista|São Paulo|SP|3550308|-23.5650|-46.6525
            13083-852|Avenida Albert Einstein||Cidade Universitária|Campinas|SP|3509502|-22.8139|-47.0644
            14800-060|Rua Professor Francisco Degni||Jardim Quitandinha|Araraquara|SP|3503208|-21.8078|-48.1989
            14040-900|Avenida Bandeirantes||Vila Monte Alegre|Ribeirão Preto|SP|3543402|-21.1649|-47.8549
            20271-130|Avenida Presidente Castelo Branco||Maracanã|Rio de Janeiro|RJ|3304557|-22.9122|-43.2302
            """;
    private static final List<String[]> CEPS = TABELA.lines().map(l -> l.split("\\|", -1)).toList();
    private static final Pattern CEP = Pattern.compile("(?<!\\d)(\\d{5})-?(\\d{3})(?!\\d)");
    private static final Gson GSON = new Gson();
    private static HttpServer servidor;

    private ServicosLocais() {
    }

    /**
     * Starts the server on 127.0.0.1 (once; later calls return the same one) and points the
     * "jobskills.maps.url" and "jobskills.cep.url" system properties at it.
     */
    public static synchronized HttpServer iniciar() {
        if (servidor == null) {
            try {
                servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            servidor.createContext("/ws/", ServicosLocais::cep);
            servidor.createContext("/maps/api/distancematrix/json", ServicosLocais::distancia);
            servidor.start();
            String url = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
            System.setProperty("jobskills.maps.url", url);
            System.setProperty("jobskills.cep.url", url);
        }
        return servidor;
    }

    private static void cep(HttpExchange troca) throws IOException {
        Matcher m = Pattern.compile("/ws/([^/]*)/json").matcher(troca.getRequestURI().getPath());
        String cep = m.matches() ? m.group(1).replace("-", "") : "";
        if (!cep.matches("\\d{8}")) {
            troca.sendResponseHeaders(m.matches() ? 400 : 404, -1);
            troca.close();
            return;
        }
        JsonObject resposta = new JsonObject();
        String[] c = CEPS.stream().filter(l -> l[0].replace("-", "").equals(cep)).findFirst().orElse(null);
        if (c == null) {
            resposta.addProperty("erro", true);
        } else {
            resposta.addProperty("cep", c[0]);
            resposta.addProperty("logradouro", c[1]);
            resposta.addProperty("complemento", c[2]);
            // "unidade" and "gia" are always empty here, and only the table's eight CEPs are
            // known; any other well-formed CEP gets the "erro" reply.
            resposta.addProperty("unidade", "");
            resposta.addProperty("bairro", c[3]);
            resposta.addProperty("localidade", c[4]);
            resposta.addProperty("uf", c[5]);
            resposta.addProperty("ibge", c[6]);
            resposta.addProperty("gia", "");
        }
        responder(troca, resposta);
    }

    /** Great-circle distance between each origin and destination. */
    private static void distancia(HttpExchange troca) throws IOException {
        // Only "origins" and "destinations" are read; the API key and every other parameter the
        // real Distance Matrix accepts are ignored.
        Map<String, String> parametros = new HashMap<>();
        String consulta = troca.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] kv = par.split("=", 2);
            parametros.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String[][] origens = localizar(parametros.getOrDefault("origins", ""));
        String[][] destinos = localizar(parametros.getOrDefault("destinations", ""));
        JsonArray linhas = new JsonArray();
        for (String[] o : origens) {
            JsonArray elementos = new JsonArray();
            for (String[] d : destinos) {
                JsonObject elemento = new JsonObject();
                if (o != null && d != null) {
                    // This is straight-line haversine distance, unlike the real service, which
                    // measures the road route. Elements carry no "duration", and the reply has no
                    // "origin_addresses" or "destination_addresses".
                    double km = haversine(o, d);
                    elemento.add("distance", valor(String.format(Locale.US, "%.1f km", km), Math.round(km * 1000)));
                }
                elemento.addProperty("status", o != null && d != null ? "OK" : "NOT_FOUND");
                elementos.add(elemento);
            }
            JsonObject linha = new JsonObject();
            linha.add("elements", elementos);
            linhas.add(linha);
        }
        JsonObject resposta = new JsonObject();
        resposta.add("rows", linhas);
        resposta.addProperty("status", "OK");
        responder(troca, resposta);
    }

    /** One row per '|'-separated place: by a known CEP in the text, else by "city/UF"; null if neither. */
    private static String[][] localizar(String lugares) {
        return Arrays.stream(lugares.split("\\|")).map(texto -> {
            Matcher m = CEP.matcher(texto);
            while (m.find()) {
                for (String[] c : CEPS) {
                    if (c[0].equals(m.group(1) + "-" + m.group(2))) return c;
                }
            }
            String t = semAcento(texto);
            for (String[] c : CEPS) {
                if (Pattern.compile(Pattern.quote(semAcento(c[4])) + "\\s*[/,-]\\s*" + semAcento(c[5]) + "\\b").matcher(t).find()) {
                    return c;
                }
            }
            return null;
        }).toArray(String[][]::new);
    }

    private static String semAcento(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static double haversine(String[] a, String[] b) {
        double la1 = Math.toRadians(Double.parseDouble(a[7])), la2 = Math.toRadians(Double.parseDouble(b[7]));
        double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(b[8]) - Double.parseDouble(a[8]));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject valor(String texto, long valor) {
        JsonObject o = new JsonObject();
        o.addProperty("text", texto);
        o.addProperty("value", valor);
        return o;
    }

    private static void responder(HttpExchange troca, JsonElement json) throws IOException {
        byte[] corpo = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
