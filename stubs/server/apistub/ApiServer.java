/*
 * Stand-in for the app's API server (a LoopBack-style REST API under /api), which can't be had here.
 * Written from the app's own calls (network/AcessoRestInterface and what each caller reads): form
 * fields and query parameters in, JSON out, on real state loaded from api-seed.json. The README
 * gives the command that runs it alone; the tests start it in-process.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class ApiServer {

    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String FORA_DA_ESCALA =
            "Você não se encontra escalado portanto não tem acesso aos dados dos pacientes";
    static final String SEM_TAREFAS = "Não existem tarefas registradas ou você não se encontra escalado"
            + " e portanto não tem acesso aos dados dos pacientes";
    static final String ANTES_DO_INICIO = "Não é permitido executar uma escala antes de seu início";
    private static final List<String> DATE_FIELDS = Arrays.asList(
            "entradaHospital", "entradaUti", "inicio", "termino", "dataColeta", "dataResultado", "data", "dataLeitura");
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Clock clock;
    private final Map<String, Integer> tokens = new HashMap<>();
    private JsonObject db;

    public ApiServer(int port, Clock clock) throws IOException {
        this.clock = clock;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Runs the stand-in alone on 127.0.0.1, port from the system property magma.port (3000). */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.getInteger("magma.port", 3000), Clock.systemDefaultZone());
        System.out.println("API server stand-in listening on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    /** Loads the seed again: every change made since, and every access token, is dropped. */
    public synchronized void reset() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-seed.json")) {
            db = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LocalDate today = LocalDate.now(clock);
        for (Map.Entry<String, JsonElement> colecao : db.entrySet()) {
            if (!colecao.getValue().isJsonArray()) continue;
            for (JsonObject o : all(colecao.getKey())) {
                for (String f : DATE_FIELDS) {
                    if (o.has(f)) o.addProperty(f, today.plusDays(o.get(f).getAsInt()).format(DATA));
                }
            }
        }
        for (JsonObject e : all("escalas")) {
            e.addProperty("dataPlantao", inThisMonth(today, e.get("dataPlantao").getAsInt()).format(DATA));
        }
        for (JsonObject p : all("pagamentos")) {
            if (p.get("periodo").getAsJsonPrimitive().isNumber()) {
                p.addProperty("periodo", today.minusMonths(p.get("periodo").getAsInt())
                        .format(DateTimeFormatter.ofPattern("yyyyMM")));
            }
        }
        db.add("sofas", new JsonArray());
        db.add("firebaseTokens", new JsonArray());
        tokens.clear();
    }

    /** Drops every record of one collection. */
    public synchronized void clear(String colecao) {
        db.add(colecao, new JsonArray());
    }

    /** The records of one collection, as the server holds them now. */
    public synchronized List<JsonObject> all(String colecao) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(colecao)) lista.add(e.getAsJsonObject());
        return lista;
    }

    /** today + days, or today - days where that would leave the month: shifts stay in the current month. */
    static LocalDate inThisMonth(LocalDate today, int days) {
        LocalDate d = today.plusDays(days);
        return d.getMonth() == today.getMonth() ? d : today.minusDays(days);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement resposta;
        try {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if (!ex.getRequestMethod().equals("GET")) {
                params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().substring("/api/".length()).split("/")) {
                if (!s.isEmpty()) path.add(s);
            }
            resposta = route(ex.getRequestMethod(), path, params);
        } catch (Refusal r) {
            status = r.status;
            resposta = r.body;
        } catch (RuntimeException e) {
            Refusal r = error(400, "Requisição inválida: " + e);
            status = r.status;
            resposta = r.body;
        }
        byte[] bytes = GSON.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null) return params;
        for (String par : encoded.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i);
            String v = i < 0 ? "" : par.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return params;
    }

    private JsonElement route(String method, List<String> p, Map<String, String> q) {
        if (method.equals("GET") && p.equals(Arrays.asList("Institucionais"))) return db.get("institucionais");
        if (method.equals("POST") && p.equals(Arrays.asList("Usuarios", "login"))) return login(q);
        if (p.size() < 2 || !p.get(0).equals("Usuarios")) throw error(404, "Caminho desconhecido");
        // Tokens here stay valid until reset() drops them; the ttl and created values sent at
        // login are never checked. This differs from LoopBack, whose access tokens stop being
        // accepted ttl seconds after they were created.
        Integer uid = tokens.get(q.get("access_token"));
        if (uid == null || !String.valueOf(uid).equals(p.get(1))) throw error(401, "Autorização necessária");
        List<String> rest = p.subList(2, p.size());
        StringBuilder rota = new StringBuilder(method);
        for (String s : rest) rota.append(' ').append(s.matches("\\d+") ? "*" : s);
        switch (rota.toString()) {
            case "GET":
                return usuario(find("usuarios", p.get(1)));
            case "POST FirebaseTokens":
                return registraToken(uid, q);
            case "GET Escalas":
                return escalas(uid, q);
            case "GET pagamentos":
                return wrap("pagamentos", filter("pagamentos",
                        o -> num(o, "usuarioId") == uid && str(o, "periodo").startsWith(q.getOrDefault("ano", ""))));
            case "GET Avisos":
                return wrap("avisos", filter("avisos", o -> num(o, "usuarioId") == uid
                        && (q.get("lido") == null || q.get("lido").equals(o.get("lido").getAsString()))));
            case "GET Tarefas":
                return tarefasDoMedico(uid);
            case "GET Pacientes":
                return pacientes(uid);
            default:
        }
        if (rest.get(0).equals("Escalas") && rest.size() == 3) return escalaAcao(uid, method, rest.get(1), rest.get(2), q);
        if (rest.get(0).equals("Pacientes") && rest.size() >= 2) {
            JsonObject paciente = paciente(uid, rest.get(1));
            return registro(method, paciente, rest.subList(2, rest.size()), q);
        }
        throw error(404, "Caminho desconhecido");
    }

    // ---- access ----

    private JsonObject login(Map<String, String> q) {
        for (JsonObject u : all("usuarios")) {
            if (str(u, "email").equalsIgnoreCase(q.getOrDefault("email", "")) && str(u, "password").equals(q.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, num(u, "id"));
                JsonObject r = new JsonObject();
                r.addProperty("id", token);
                r.addProperty("ttl", 1209600);
                r.addProperty("created", LocalDateTime.now(clock).toString());
                r.addProperty("userId", num(u, "id"));
                return r;
            }
        }
        throw error(401, "login failed");
    }

    private static JsonObject usuario(JsonObject u) {
        JsonObject r = new JsonObject();
        r.add("id", u.get("id"));
        r.add("name", u.get("name"));
        r.add("email", u.get("email"));
        return r;
    }

    private JsonObject registraToken(int uid, Map<String, String> q) {
        if (q.getOrDefault("token", "").isEmpty()) throw error(422, "O token é obrigatório");
        for (JsonObject t : all("firebaseTokens")) {
            if (num(t, "usuarioId") == uid && str(t, "token").equals(q.get("token"))) return t;
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId("firebaseTokens"));
        t.addProperty("token", q.get("token"));
        t.addProperty("plataforma", q.get("plataforma"));
        t.addProperty("usuarioId", uid);
        db.getAsJsonArray("firebaseTokens").add(t);
        return t;
    }

    // ---- shifts ----

    private JsonObject escalas(int uid, Map<String, String> q) {
        LocalDate inicio;
        LocalDate termino;
        try {
            inicio = LocalDate.parse(q.get("inicio"), DATA);
            termino = LocalDate.parse(q.get("termino"), DATA);
        } catch (RuntimeException e) {
            throw error(400, "inicio e termino devem ser datas dd/MM/yyyy");
        }
        List<JsonObject> lista = filter("escalas", e -> visivel(e, uid)
                && !data(e).isBefore(inicio) && !data(e).isAfter(termino));
        lista.sort(Comparator.comparing(ApiServer::inicio).thenComparing(e -> num(e, "id")));
        JsonArray r = new JsonArray();
        for (JsonObject e : lista) r.add(escala(e));
        return wrap("escala", r);
    }

    /** A doctor sees the shifts that are his (planned, changed to him, or on duty) and those free to take. */
    private static boolean visivel(JsonObject e, int uid) {
        int s = num(e, "situacaoId");
        return s == 5 || s == 6 || num(e, "profissionalEscalado") == uid
                || num(e, "profissionalPlanejado") == uid || num(e, "profissionalAlterado") == uid;
    }

    private JsonObject escala(JsonObject e) {
        JsonObject r = copy(e);
        JsonObject unidade = find("unidades", str(e, "unidadeId"));
        r.add("unidade", unidade.get("nome"));
        r.add("hospital", find("hospitais", str(unidade, "hospitalId")).get("nome"));
        return r;
    }

    private JsonElement escalaAcao(int uid, String method, String id, String acao, Map<String, String> q) {
        JsonObject e = find("escalas", id);
        if (!visivel(e, uid)) throw error(404, "Escala não encontrada");
        int s = num(e, "situacaoId");
        boolean podeAlterar = s == 1 || s == 2 || s == 3;
        switch (method + " " + acao) {
            case "POST aceitar":
                if (s == 2 || s == 4) throw refusal("escala", "Esta escala não pode ser aceita");
                e.addProperty("situacaoId", 2);
                e.addProperty("profissionalEscalado", uid);
                return wrap("escala", escala(e));
            case "POST ofertar":
                if (!podeAlterar) throw refusal("escala", "Esta escala não pode ser ofertada");
                e.addProperty("situacaoId", 5);
                return wrap("escala", escala(e));
            case "POST executar":
                if (s != 2) throw refusal("escala", "Somente uma escala aceita pode ser executada");
                if (LocalDateTime.now(clock).isBefore(inicio(e))) throw error(400, ANTES_DO_INICIO);
                e.addProperty("situacaoId", 4);
                return wrap("escala", escala(e));
            case "GET trocar":
                JsonArray medicos = new JsonArray();
                for (JsonObject u : filter("usuarios", u -> num(u, "id") != uid)) {
                    JsonObject m = new JsonObject();
                    m.add("profissionalId", u.get("id"));
                    m.add("profissional", u.get("name"));
                    medicos.add(m);
                }
                return wrap("lista", medicos);
            case "POST trocar":
                if (!podeAlterar) throw refusal("lista", "Esta escala não pode ser trocada");
                String outro = q.getOrDefault("profissionalId", "");
                if (outro.equals(String.valueOf(uid)) || filter("usuarios", u -> str(u, "id").equals(outro)).isEmpty()) {
                    throw refusal("lista", "Selecione outro profissional");
                }
                e.addProperty("situacaoId", 3);
                e.addProperty("profissionalAlterado", Integer.parseInt(outro));
                return escala(e);
            case "GET desmembrar":
                if (!podeAlterar) {
                    JsonObject r = wrap("opcoes", new JsonObject());
                    r.add("error", erro("Esta escala não pode ser desmembrada"));
                    return r;
                }
                JsonArray opcoes = new JsonArray();
                String[] metades = metades(str(e, "horaPlantao"));
                for (int i = 0; i < 2; i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("opcaoHorarioId", i + 1);
                    o.addProperty("opcaoHorario", metades[i]);
                    opcoes.add(o);
                }
                return wrap("opcoes", opcoes);
            case "POST desmembrar":
                if (!podeAlterar) throw refusal("lista", "Esta escala não pode ser desmembrada");
                int opcao;
                try {
                    opcao = (int) Double.parseDouble(q.getOrDefault("opcao", ""));
                } catch (NumberFormatException ex) {
                    opcao = 0;
                }
                if (opcao != 1 && opcao != 2) throw refusal("lista", "Opção de horário inválida");
                String[] partes = metades(str(e, "horaPlantao"));
                JsonObject vaga = new JsonObject();
                vaga.addProperty("id", nextId("escalas"));
                vaga.add("unidadeId", e.get("unidadeId"));
                vaga.add("dataPlantao", e.get("dataPlantao"));
                vaga.addProperty("horaPlantao", partes[2 - opcao]);
                vaga.addProperty("situacaoId", 6);
                db.getAsJsonArray("escalas").add(vaga);
                e.addProperty("horaPlantao", partes[opcao - 1]);
                return escala(e);
            default:
                throw error(404, "Caminho desconhecido");
        }
    }

    private static LocalDate data(JsonObject e) {
        return LocalDate.parse(str(e, "dataPlantao"), DATA);
    }

    private static int[] horas(String horaPlantao) {
        String[] p = horaPlantao.split(" às ");
        int[] m = new int[2];
        for (int i = 0; i < 2; i++) {
            String[] hm = p[i].trim().split("-");
            m[i] = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        }
        return m;
    }

    private static LocalDateTime inicio(JsonObject e) {
        return data(e).atTime(LocalTime.ofSecondOfDay(horas(str(e, "horaPlantao"))[0] * 60L));
    }

    /** The two halves of a shift's hours, as "HH-mm às HH-mm" (a shift may cross midnight). */
    static String[] metades(String horaPlantao) {
        int[] m = horas(horaPlantao);
        int duracao = Math.floorMod(m[1] - m[0], 1440);
        if (duracao == 0) duracao = 1440;
        int meio = (m[0] + duracao / 2) % 1440;
        return new String[] {hora(m[0]) + " às " + hora(meio), hora(meio) + " às " + hora(m[1])};
    }

    private static String hora(int minutos) {
        return String.format("%02d-%02d", minutos / 60, minutos % 60);
    }

    // ---- patients and their records ----

    /** The units where the doctor is the one on duty of some shift: their patients are his. */
    private Set<Integer> unidades(int uid) {
        Set<Integer> r = new HashSet<>();
        for (JsonObject e : filter("escalas", e -> num(e, "profissionalEscalado") == uid)) r.add(num(e, "unidadeId"));
        return r;
    }

    private JsonArray pacientes(int uid) {
        Set<Integer> unidades = unidades(uid);
        if (unidades.isEmpty()) throw error(403, FORA_DA_ESCALA);
        JsonArray r = new JsonArray();
        for (JsonObject p : filter("pacientes", p -> unidades.contains(num(p, "unidadeId")))) r.add(paciente(p));
        return r;
    }

    private JsonObject paciente(int uid, String id) {
        Set<Integer> unidades = unidades(uid);
        if (unidades.isEmpty()) throw error(403, FORA_DA_ESCALA);
        JsonObject p = find("pacientes", id);
        if (!unidades.contains(num(p, "unidadeId"))) throw error(404, "Paciente não encontrado");
        return p;
    }

    private JsonObject paciente(JsonObject p) {
        JsonObject r = copy(p);
        LocalDate hospital = LocalDate.parse(str(p, "entradaHospital"), DATA);
        LocalDate uti = LocalDate.parse(str(p, "entradaUti"), DATA);
        r.addProperty("diasPreUti", ChronoUnit.DAYS.between(hospital, uti));
        r.addProperty("diasUti", ChronoUnit.DAYS.between(uti, LocalDate.now(clock)));
        return r;
    }

    private JsonElement registro(String method, JsonObject paciente, List<String> rest, Map<String, String> q) {
        int pid = num(paciente, "id");
        Predicate<JsonObject> doPaciente = o -> num(o, "pacienteId") == pid;
        String colecao = rest.isEmpty() ? "" : rest.get(0);
        if (colecao.equals("procedimentosUTI")) colecao = "procedimentos";
        if (rest.isEmpty() && method.equals("GET")) return paciente(paciente);
        if (rest.size() == 1 && method.equals("GET")) {
            switch (colecao) {
                case "Censos":
                    return censo(paciente);
                case "Tarefas":
                    String situacao = q.get("filter[where][situacaoId]");
                    JsonArray tarefas = new JsonArray();
                    for (JsonObject t : filter("tarefas", doPaciente.and(
                            t -> situacao == null || str(t, "situacaoId").equals(situacao)))) {
                        tarefas.add(tarefa(t));
                    }
                    return tarefas;
                case "indicesPreditivos":
                    List<JsonObject> indices = filter("indicesPreditivos", doPaciente);
                    indices.sort(Comparator.comparing(o -> str(o, "indiceMagma").equals("true")));
                    return array(indices);
                case "procedimentos":
                    JsonArray procedimentos = new JsonArray();
                    for (JsonObject o : filter(colecao, doPaciente)) procedimentos.add(procedimento(o));
                    return procedimentos;
                case "culturas":
                case "nutricoes":
                case "diagnosticos":
                case "Sepses":
                    return array(filter(colecao.equals("Sepses") ? "sepses" : colecao, doPaciente));
                default:
            }
        }
        if (rest.size() == 2 && method.equals("GET")
                && (colecao.equals("culturas") || colecao.equals("procedimentos") || colecao.equals("Tarefas"))) {
            JsonObject o = find(colecao.equals("Tarefas") ? "tarefas" : colecao, rest.get(1));
            if (num(o, "pacienteId") != pid) throw error(404, "Registro não encontrado");
            return colecao.equals("procedimentos") ? procedimento(o) : colecao.equals("Tarefas") ? tarefa(o) : o;
        }
        if (rest.size() == 1 && method.equals("POST") && colecao.equals("sofas")) return sofa(pid, q);
        if (rest.size() == 1 && method.equals("POST") && colecao.equals("Tarefas")) return novaTarefa(pid, q);
        if (rest.size() == 2 && method.equals("PUT") && colecao.equals("Tarefas")) return executaTarefa(pid, rest.get(1), q);
        throw error(404, "Caminho desconhecido");
    }

    private JsonObject procedimento(JsonObject o) {
        JsonObject r = copy(o);
        r.addProperty("diasDuracao", duracao(o));
        return r;
    }

    /** Days from the start of a procedure to its end, or to today while it goes on (a one-day session counts 1). */
    private long duracao(JsonObject o) {
        LocalDate inicio = LocalDate.parse(str(o, "inicio"), DATA);
        LocalDate fim = o.has("termino") ? LocalDate.parse(str(o, "termino"), DATA) : LocalDate.now(clock);
        return Math.max(1, ChronoUnit.DAYS.between(inicio, fim));
    }

    private JsonObject censo(JsonObject paciente) {
        JsonObject dados = paciente(paciente);
        JsonObject r = new JsonObject();
        r.add("diasPreUti", dados.get("diasPreUti"));
        r.add("diasUti", dados.get("diasUti"));
        String[][] dias = {{"VM", "diasVm"}, {"CVC", "diasCvc"}, {"ATB", "diasAtbs"}, {"DVE", "diasDve"}, {"PAM", "diasPam"}};
        List<JsonObject> procedimentos = filter("procedimentos", o -> num(o, "pacienteId") == num(paciente, "id"));
        for (String[] d : dias) {
            long total = 0;
            for (JsonObject o : procedimentos) if (str(o, "tipo").equals(d[0])) total += duracao(o);
            r.addProperty(d[1], total);
        }
        r.addProperty("sessoesTrs", procedimentos.stream().filter(o -> str(o, "tipo").equals("TRS")).count());
        return r;
    }

    /**
     * Stores a SOFA record. Each score is the index of the option picked (SofaFragment's itens[]); its
     * points are the index less the first index of its organ, and the renal points are the higher of
     * creatinine and diuresis ("" where not informed).
     */
    private JsonObject sofa(int pid, Map<String, String> q) {
        String[][] campos = {{"ScorePaO2FiO2", "0", "4"}, {"scorePlaquetopenia", "5", "9"}, {"scoreBilirrubina", "10", "14"},
            {"scorePam", "15", "19"}, {"scoreGlasgow", "20", "24"}, {"scoreCreatinina", "25", "29"}, {"scoreDiurese", "30", "31"}};
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId("sofas"));
        r.addProperty("pacienteId", pid);
        r.addProperty("dataColeta", q.get("dataColeta"));
        int total = 0;
        int renal = 0;
        for (String[] c : campos) {
            String v = q.getOrDefault(c[0], "");
            boolean opcional = c[0].equals("scoreCreatinina") || c[0].equals("scoreDiurese");
            if (v.isEmpty() && opcional) {
                r.addProperty(c[0], "");
                continue;
            }
            int indice;
            try {
                indice = Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw refusal("lista", "Valores do SOFA inválidos");
            }
            if (indice < Integer.parseInt(c[1]) || indice > Integer.parseInt(c[2])) {
                throw refusal("lista", "Valores do SOFA inválidos");
            }
            r.addProperty(c[0], indice);
            int pontos = c[0].equals("scoreDiurese") ? indice - 27 : indice - Integer.parseInt(c[1]);
            if (opcional) renal = Math.max(renal, pontos);
            else total += pontos;
        }
        r.addProperty("scoreTotal", total + renal);
        db.getAsJsonArray("sofas").add(r);
        return r;
    }

    // ---- tasks ----

    private JsonObject tarefa(JsonObject t) {
        JsonObject r = copy(t);
        JsonObject p = find("pacientes", str(t, "pacienteId"));
        r.add("leito", p.get("leito"));
        r.add("rh", p.get("rh"));
        return r;
    }

    private JsonObject tarefasDoMedico(int uid) {
        Set<Integer> unidades = unidades(uid);
        JsonArray r = new JsonArray();
        for (JsonObject t : all("tarefas")) {
            if (unidades.contains(num(find("pacientes", str(t, "pacienteId")), "unidadeId"))) r.add(tarefa(t));
        }
        if (r.size() == 0) throw error(404, SEM_TAREFAS);
        return wrap("tarefas", r);
    }

    private JsonObject novaTarefa(int pid, Map<String, String> q) {
        if (q.getOrDefault("descricao", "").trim().isEmpty()) throw error(422, "A descrição da tarefa é obrigatória");
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId("tarefas"));
        t.addProperty("pacienteId", pid);
        t.addProperty("descricao", q.get("descricao"));
        t.addProperty("comentarios", "");
        t.addProperty("situacaoId", 0);
        db.getAsJsonArray("tarefas").add(t);
        return t;
    }

    private JsonObject executaTarefa(int pid, String id, Map<String, String> q) {
        JsonObject t = find("tarefas", id);
        if (num(t, "pacienteId") != pid) throw error(404, "Tarefa não encontrada");
        if (num(t, "situacaoId") == 1) throw refusal("escala", "Tarefa já foi marcada como executada");
        if (q.containsKey("comentarios")) t.addProperty("comentarios", q.get("comentarios"));
        if (q.containsKey("situacaoId")) t.addProperty("situacaoId", Integer.parseInt(q.get("situacaoId")));
        return t;
    }

    // ---- helpers ----

    private List<JsonObject> filter(String colecao, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : all(colecao)) if (p.test(o)) r.add(o);
        return r;
    }

    private JsonObject find(String colecao, String id) {
        for (JsonObject o : all(colecao)) if (str(o, "id").equals(id)) return o;
        throw error(404, "Registro não encontrado");
    }

    private int nextId(String colecao) {
        int max = 0;
        for (JsonObject o : all(colecao)) max = Math.max(max, num(o, "id"));
        return max + 1;
    }

    private static int num(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsInt() : 0;
    }

    private static String str(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    private static JsonArray array(List<JsonObject> lista) {
        JsonArray r = new JsonArray();
        for (JsonObject o : lista) r.add(o);
        return r;
    }

    private static JsonObject wrap(String nome, JsonElement valor) {
        JsonObject r = new JsonObject();
        r.add(nome, valor);
        return r;
    }

    private static JsonObject wrap(String nome, List<JsonObject> lista) {
        return wrap(nome, array(lista));
    }

    /** An HTTP error, in LoopBack's shape. */
    static Refusal error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("statusCode", status);
        e.addProperty("name", "Error");
        e.addProperty("message", message);
        return new Refusal(status, wrap("error", e));
    }

    /** A refusal that the app reads from a 200 answer: {"escala"|"lista": {"error": {errorCode, message}}}. */
    static Refusal refusal(String chave, String message) {
        return new Refusal(200, wrap(chave, wrap("error", erro(message))));
    }

    private static JsonObject erro(String message) {
        JsonObject e = new JsonObject();
        e.addProperty("errorCode", 422);
        e.addProperty("message", message);
        return e;
    }

    static class Refusal extends RuntimeException {
        final int status;
        final JsonElement body;

        Refusal(int status, JsonElement body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }
}
