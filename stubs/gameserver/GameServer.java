/*
 * Stand-in for the game's server (a game's server is not rebuilt). An in-memory HTTP server on a free
 * port of 127.0.0.1 answers the app's /Ganale_A_La_Igonorancia.svc/ operations and /Texts/ files from
 * seed.json and from what the app sent before (accounts, profiles, tokens, participations, answers,
 * rounds, tickets, notifications, Facebook links, prize claims). start() also installs, once per JVM,
 * a URLStreamHandlerFactory that opens every http and https URL as plain http on this server's port.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All mutable state below is guarded by this object's monitor: handle locks it around each
 * request's work, and every public method that reads or changes state is synchronized.
 */
public final class GameServer {
    /**
     * The URL handler reads this property on every connection it opens, so it always targets the
     * server started last, even after a new class loader made a new server on another port.
     */
    private static final String PORT_PROPERTY = "gameserver.port";
    /**
     * URL.setURLStreamHandlerFactory throws if called a second time in one JVM, and a system
     * property outlives a class loader, so this flag, not a static field, decides whether to
     * install.
     */
    private static final String FACTORY_PROPERTY = "gameserver.urlFactoryInstalled";
    private static final String SERVICE = "/Ganale_A_La_Igonorancia.svc/";
    /**
     * Every key here is answered by GetInfoUser, as JSON null when the user never set it.
     */
    private static final String[] PROFILE_KEYS = {"UMovil_Apellido_M", "UMovil_Apellido_P", "UMovil_Nombre",
            "UMovil_Ciudad", "UMovil_Fecha_Nacimiento", "UMovil_Sexo", "UMovil_Estado", "UMovil_Escolaridad",
            "UMovil_Telefono", "UMovil_eMail"};
    /**
     * One server per class loader; start() reuses it and only resets its data.
     */
    private static GameServer running;

    private final HttpServer http;
    private JSONObject contest, texts;
    private JSONArray seedNotes;
    /**
     * Handed-out and claimed questions hold these very objects, and rounds find them by identity
     * (==), so a question must not be copied between the pool and a round.
     */
    private final List<JSONObject> questions = new ArrayList<>();
    private boolean contestOpen, prizePeriodOpen;
    private String latestVersion;
    private final List<User> users = new ArrayList<>();
    /**
     * Keyed by folio; insertion order makes ticketsOf and user() list tickets in the order they
     * were issued.
     */
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    /**
     * Only the latest request per operation name is kept.
     */
    private final Map<String, String> lastRequests = new HashMap<>();
    /**
     * lastNoteId numbers notifications across all users, lastFolio numbers tickets, and claims
     * picks the question for each prize claim in turn.
     */
    private int lastNoteId, lastFolio, claims;

    /**
     * id is the user's 1-based position in users; user(int) relies on this, and users are never
     * removed.
     */
    private static final class User {
        int id, participations;
        String name, password, token = "", facebookId;
        final JSONObject profile = new JSONObject();
        final List<JSONObject> notes = new ArrayList<>();
        final List<Round> rounds = new ArrayList<>();
        /**
         * Pregunta_id of every question this user ever answered right; a later wrong answer does
         * not remove it.
         */
        final Set<Integer> answeredRight = new HashSet<>();
    }

    /** One round of questions; it takes new questions until TerminarJuego, GetBoleto or a new participation. */
    private static final class Round {
        final List<Asked> asked = new ArrayList<>();
        boolean closed;
        String folio;

        /**
         * An empty round, or one with every question answered, is not unfinished, so
         * VerificaSesion reports no previous session for it.
         */
        boolean unfinished() {
            return !closed && asked.stream().anyMatch(a -> a.chosen == 0);
        }

        /**
         * GetBoleto issues a ticket only when this count reaches 6.
         */
        long right() {
            return asked.stream().filter(a -> a.right).count();
        }
    }

    private static final class Asked {
        final JSONObject question;
        /**
         * chosen 0 means not answered yet; acierto, error and like are stored as the app sent
         * them, and history counts error == 1 as a miss.
         */
        int chosen, acierto, error, like;
        boolean right;

        Asked(JSONObject question) {
            this.question = question;
        }
    }

    /**
     * winner is set by markWinner, claimed and question by PreguntaGanaPremio, and won by a right
     * answer to RegistraPreguntaGana.
     */
    private static final class Ticket {
        final String folio;
        final User owner;
        boolean winner, claimed, won;
        JSONObject question;

        Ticket(String folio, User owner) {
            this.folio = folio;
            this.owner = owner;
        }
    }

    /** Starts the server if it is not running in this class loader, resets it to the seed data and routes all http(s) URLs to it. */
    public static synchronized GameServer start() {
        if (running == null) {
            running = new GameServer();
        }
        // Reset runs on every start, so each caller begins from seed.json even when the server
        // object is reused.
        running.reset();
        System.setProperty(PORT_PROPERTY, String.valueOf(running.port()));
        if (System.getProperty(FACTORY_PROPERTY) == null) {
            installUrlFactory();
            System.setProperty(FACTORY_PROPERTY, "true");
        }
        return running;
    }

    private static void installUrlFactory() {
        final URL base;
        try {
            base = new URL("http://127.0.0.1/"); // made before the factory, so it keeps the JDK's http handler
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        // The connection is made from a new URL whose context is base, and a URL with a context of
        // the same protocol takes the context's JDK handler instead of asking the factory, which
        // would otherwise route back here without end.
        final URLStreamHandler toStandIn = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Only u.getFile() (path and query) is kept; host, port and scheme are dropped, so
                // an https URL is opened as plain http.
                return new URL(base, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + u.getFile()).openConnection();
            }
        };
        // Returning null for other protocols (such as file or jar) leaves them to the JDK's own
        // handlers.
        URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? toStandIn : null);
    }

    private GameServer() {
        try {
            // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        // Daemon worker threads keep the server from holding the JVM open after tests end.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(http::start); // the server's dispatcher thread inherits the daemon flag
        starter.setDaemon(true);
        starter.start();
        try {
            // Waiting here means the server is accepting requests before start() returns its port.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void reset() {
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            contest = seed.getJSONObject("contest");
            texts = seed.getJSONObject("texts");
            seedNotes = seed.getJSONArray("notifications");
            // The list is final, so it is refilled rather than replaced.
            questions.clear();
            JSONArray pool = seed.getJSONArray("questions");
            for (int i = 0; i < pool.length(); i++) {
                questions.add(pool.getJSONObject(i));
            }
            contestOpen = contest.getBoolean("open");
            prizePeriodOpen = seed.getBoolean("prizePeriodOpen");
            latestVersion = seed.getString("latestVersion");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /gameserver/seed.json", e);
        }
        // Clearing users makes the next registered account get id 1 again.
        users.clear();
        tickets.clear();
        lastRequests.clear();
        lastNoteId = 0;
        lastFolio = 0;
        claims = 0;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    public synchronized void setContestOpen(boolean open) {
        contestOpen = open;
    }

    public synchronized void setPrizePeriodOpen(boolean open) {
        prizePeriodOpen = open;
    }

    /** The prize draw: the ticket with this folio becomes a winning ticket. */
    public synchronized void markWinner(String folio) {
        Ticket t = tickets.get(folio);
        if (t == null) {
            throw new IllegalArgumentException("no ticket " + folio);
        }
        t.winner = true;
    }

    /** The last request to an operation: its body for a POST, its path after .svc/ for a GET; null if none. */
    public synchronized String lastRequest(String operation) {
        return lastRequests.get(operation);
    }

    /** A snapshot of the account registered with this user name, or null. */
    public synchronized JSONObject user(String name) {
        User u = named(name);
        if (u == null) {
            return null;
        }
        try {
            JSONArray own = new JSONArray();
            for (Ticket t : ticketsOf(u)) {
                own.put(new JSONObject().put("Folio", t.folio).put("Ganador", t.winner)
                        .put("Reclamado", t.claimed).put("Premiado", t.won));
            }
            return new JSONObject().put("id", u.id).put("name", u.name).put("password", u.password)
                    .put("token", u.token).put("facebookId", u.facebookId == null ? JSONObject.NULL : u.facebookId)
                    .put("profile", new JSONObject(u.profile.toString())).put("participations", u.participations)
                    .put("tickets", own).put("notifications", new JSONArray(new JSONArray(u.notes).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request body is read before taking the lock, and the response is written after releasing
     * it, so a slow client does not block other requests.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "application/json; charset=utf-8";
        String body;
        int status = 200;
        try {
            synchronized (this) {
                if (path.startsWith("/Texts/")) {
                    // The text name is everything after "/Texts/" (7 characters); an unknown name
                    // leaves body null and is answered with 404.
                    body = texts.has(path.substring(7)) ? texts.getString(path.substring(7)) : null;
                    type = "text/plain; charset=utf-8";
                } else {
                    // Paths outside the service, and unknown operations (operation returns null),
                    // both end as 404.
                    body = path.startsWith(SERVICE) ? operation(path.substring(SERVICE.length()), sent) : null;
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "Solicitud no valida: " + e.getMessage();
        }
        if (body == null) {
            status = 404;
            body = "No encontrado";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer to send no body, which happens when the answer is an
        // empty string.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String operation(String call, String sent) throws JSONException {
        // Parameters come as path segments after the operation:
        // "GetPrizes/id_Concurso=1/id_Nivel=2" gives op GetPrizes and p {id_Concurso=1,
        // id_Nivel=2}.
        String[] parts = call.split("/");
        String op = parts[0];
        Map<String, String> p = new HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            // eq > 0 skips segments with no '=' or with an empty name.
            if (eq > 0) {
                p.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        // A blank body becomes an empty object so every optX call returns its default; a non-JSON
        // body throws here, before the request is recorded.
        JSONObject in = sent.isBlank() ? new JSONObject() : new JSONObject(sent);
        // Recorded before dispatch, so unknown or failing operations are recorded too.
        lastRequests.put(op, sent.isBlank() ? call : sent);
        // A missing or non-numeric idUsuario gives -1, which user(int) turns into null.
        User u = user(number(p.get("idUsuario")));
        switch (op) {
            case "GetUltimaVersion":
                // quote makes the reply a JSON string literal, as for every plain-text answer
                // below.
                return JSONObject.quote(latestVersion);
            case "IOSRegistro":
                return register(in);
            case "IniciarSesion":
                return logIn(in);
            case "GetInfoUser":
                return infoUser(u);
            case "SendInfoUserEdited":
                return editProfile(in);
            case "RegistraDispositivo": {
                // This operation takes the user id from the body, not from the path.
                User owner = user(number(in.optString("UMovil_User_Id")));
                if (owner == null) {
                    return JSONObject.quote("Usuario no existe");
                }
                owner.token = in.optString("UMovil_Token");
                return JSONObject.quote("Registrado");
            }
            case "ConsultaConcursoActual":
                return currentContest(u);
            case "GetPrizes":
                return prizes(number(p.get("id_Concurso")), number(p.get("id_Nivel")));
            case "VerificaSesion":
                return previousSession(u);
            case "RegistraParticipante":
                return participate(in);
            case "GetAnunciosNew":
                return new JSONObject().put("Descripcion", "").put("Imagen", "")
                        .put("NombrePatrocina", "La Fortuna del Saber").put("Tipo", "AdMob - Intersticial")
                        .put("LstBanners", new JSONArray()).toString();
            case "ObtenerPreguntas":
                return handOutQuestions(in);
            case "ResultadoPregunta":
                return recordAnswer(in);
            case "GetBoleto":
                return ticket(u, number(p.get("idConcurso")));
            case "TerminarJuego":
                // Closing every round makes the next ObtenerPreguntas or ResultadoPregunta open a
                // new one.
                if (u != null) {
                    u.rounds.forEach(r -> r.closed = true);
                }
                return JSONObject.quote("Juego terminado");
            case "MsgPendientes":
                // Counts notifications whose Status is still true, meaning unread; an unknown user
                // gets 0.
                return String.valueOf(u == null ? 0 : u.notes.stream().filter(n -> n.optBoolean("Status")).count());
            case "GetListNotificacion":
                return new JSONArray(u == null ? List.of() : u.notes).toString();
            case "MsgLeido":
            case "EliminarMsg":
                return notification(u, op, number(p.get("idNotificacion")));
            case "GetHistorialParticipa":
                return history(u);
            case "AsociaFacebook":
                return linkFacebook(u, p.get("idFacebook"));
            case "AmigosInfoHist":
                return friends(in.optJSONArray("FaceIds"));
            case "PeriodoPremiacion":
                return new JSONObject().put("MsgDescripcion",
                        prizePeriodOpen ? "Premiacion Abierta" : "Premiacion Cerrada").toString();
            case "PreguntaGanaPremio":
                return claim(in);
            case "RegistraPreguntaGana": {
                // The answer counts only once, only after a successful claim, and only if both the
                // question id and the answer id match the question given at that claim.
                Ticket t = tickets.get(in.optString("FolioBoleto").trim());
                if (t != null && t.claimed && !t.won && t.question.getInt("Pregunta_id") == in.optInt("IdPregunta")
                        && t.question.getInt("Id_RespCorrect") == in.optInt("IdResp")) {
                    t.won = true;
                    return JSONObject.quote("Felicidades Ganaste Premio");
                }
                return JSONObject.quote("Respuesta no valida, el premio no fue otorgado");
            }
            default:
                // Null is answered as 404 by handle.
                return null;
        }
    }

    /**
     * A null argument (NullPointerException) and a non-numeric one (NumberFormatException) both
     * give -1.
     */
    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private User user(int id) {
        // Ids outside 1..users.size(), including -1 from number, give null.
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    private User named(String name) {
        // Names match ignoring case, so "Ana" and "ana" are the same account for registration and
        // login.
        return users.stream().filter(x -> x.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private String register(JSONObject in) throws JSONException {
        String name = in.optString("User_Name").trim();
        String password = in.optString("User_Password");
        // The name is trimmed but the password is kept exactly as sent.
        if (name.isEmpty() || password.isEmpty()) {
            return JSONObject.quote("Ha ocurrido un error por favor intentelo mas tarde");
        }
        if (named(name) != null) {
            return JSONObject.quote("Nombre de usuario ya registrado");
        }
        User u = new User();
        // Matches the 1-based lookup in user(int), since users only grow until reset.
        u.id = users.size() + 1;
        u.name = name;
        u.password = password;
        u.token = in.optString("User_Token");
        String fb = in.optString("User_IdFacebook");
        // The text "null" is taken as no Facebook id, like an empty one.
        u.facebookId = fb.isEmpty() || fb.equals("null") ? null : fb;
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Each seed notification is copied with today's date, Status true (unread) and a fresh id
        // unique across all users.
        for (int i = 0; i < seedNotes.length(); i++) {
            JSONObject seed = seedNotes.getJSONObject(i);
            u.notes.add(new JSONObject().put("Asunto", seed.getString("Asunto")).put("Contenido", seed.getString("Contenido"))
                    .put("Fecha", today).put("Status", true).put("IdNotificacion", ++lastNoteId));
        }
        users.add(u);
        return JSONObject.quote("Usuario registrado");
    }

    private String logIn(JSONObject in) throws JSONException {
        String name = in.optString("User_Name").trim();
        User u = named(name);
        // The name matches ignoring case, the password only exactly.
        if (u == null || !u.password.equals(in.optString("User_Password"))) {
            return new JSONObject().put("MsgDescp", "Usuario o contraseña incorrecto").put("UMovil_User_Id", 0)
                    .put("UMovil_Nombre", "").put("UMovil_eMail", "").toString();
        }
        // An empty token keeps the one stored before.
        if (!in.optString("User_Token").isEmpty()) {
            u.token = in.optString("User_Token");
        }
        String profileName = profileText(u, "UMovil_Nombre");
        String email = profileText(u, "UMovil_eMail");
        return new JSONObject().put("MsgDescp", "Usuario validado").put("UMovil_User_Id", u.id)
                .put("UMovil_Nombre", profileName == null ? u.name : profileName)
                .put("UMovil_eMail", email == null ? "" : email).toString();
    }

    /** A profile value that was set (not empty, not "null"), or null. */
    private static String profileText(User u, String key) {
        // isNull is true both for a missing key and for JSON null; optString gives a number's
        // text, so numeric values also count as set.
        String v = u.profile.isNull(key) ? "" : u.profile.optString(key).trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    private String infoUser(User u) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : PROFILE_KEYS) {
            String v = u == null ? null : profileText(u, key);
            out.put(key, v == null ? JSONObject.NULL : v);
        }
        // Escolaridad is answered as a number, 0 when missing or not numeric, replacing the text
        // put by the loop.
        out.put("UMovil_Escolaridad", u == null ? 0 : u.profile.optInt("UMovil_Escolaridad", 0));
        String[] date = out.optString("UMovil_Fecha_Nacimiento").split("-"); // kept as yyyy-MM-dd, answered as dd-MM-yyyy
        if (date.length == 3 && date[0].length() == 4) {
            // "1990-05-17" becomes "17-05-1990"; a date in any other form is answered unchanged.
            out.put("UMovil_Fecha_Nacimiento", date[2] + "-" + date[1] + "-" + date[0]);
        }
        return out.toString();
    }

    private String editProfile(JSONObject in) throws JSONException {
        User u = user(in.optInt("UMovil_User_Id", -1));
        if (u == null) {
            return JSONObject.quote("Ha ocurrido un error por favor intentelo mas tarde");
        }
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every other key is stored with the type it was sent in, so later reads may see
            // strings or numbers.
            if (!key.equals("UMovil_Password") && !key.equals("UMovil_Token") && !key.equals("UMovil_User_Id")) {
                u.profile.put(key, in.get(key));
            }
        }
        return JSONObject.quote("Usuario actualizado");
    }

    private int contestId() throws JSONException {
        return contest.getInt("IdConcurso");
    }

    private String currentContest(User u) throws JSONException {
        // A closed contest gets a reply shaped like an open one, with id 0 and no levels.
        if (!contestOpen) {
            return new JSONObject().put("Concurso", new JSONObject().put("StatusConcurso", "No hay Concurso disponible")
                    .put("IdConcurso", 0).put("BoletosUsuario", 0)).put("Niveles", new JSONArray()).toString();
        }
        // Participantes counts users with at least one participation; each level's own
        // Participantes comes from seed.json, not from live data.
        JSONObject c = new JSONObject().put("BoletosUsuario", ticketsOf(u).size()).put("Nombre", contest.getString("Nombre"))
                .put("FechaInicio", contest.getString("FechaInicio")).put("FechaFin", contest.getString("FechaFin"))
                .put("Profeco", contest.getString("Profeco")).put("IdConcurso", contestId())
                .put("StatusConcurso", "Existe Concurso Disponible")
                .put("Participantes", users.stream().filter(x -> x.participations > 0).count());
        JSONArray levels = contest.getJSONArray("Niveles");
        JSONArray out = new JSONArray();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            out.put(new JSONObject().put("Activo", l.getBoolean("Activo")).put("Bloqueado", l.getBoolean("Bloqueado"))
                    .put("Descripcion", l.getString("Descripcion")).put("Nivel", l.getString("Nivel")).put("Orden", i)
                    .put("Participantes", l.getInt("Participantes")).put("id_Nivel", l.getInt("id_Nivel"))
                    .put("id_concurso", contestId()));
        }
        return new JSONObject().put("Concurso", c).put("Niveles", out).toString();
    }

    private String prizes(int contestId, int levelId) throws JSONException {
        JSONArray levels = contest.getJSONArray("Niveles");
        // The contest check sits in the loop condition, so a wrong contest id skips the loop and
        // gives "[]".
        for (int i = 0; i < levels.length() && contestId == contestId(); i++) {
            if (levels.getJSONObject(i).getInt("id_Nivel") == levelId) {
                return levels.getJSONObject(i).getJSONArray("Premios").toString();
            }
        }
        return "[]";
    }

    private String participate(JSONObject in) throws JSONException {
        User u = user(in.optInt("Participante", -1));
        if (u == null || !contestOpen || in.optInt("Concurso") != contestId()) {
            return JSONObject.quote("Participacion no valida");
        }
        // A missing Intentos, or one below 1, counts as one attempt; Intentos 3 adds 3.
        u.participations += Math.max(1, in.optInt("Intentos", 1));
        u.rounds.forEach(r -> r.closed = true); // a new attempt starts a new round
        return JSONObject.quote("Participante registrado");
    }

    /**
     * withContest is false only for a prize claim's question; q.get throws for a missing key,
     * which handle turns into 400.
     */
    private JSONObject questionJson(JSONObject q, boolean withContest) throws JSONException {
        JSONObject o = new JSONObject().put("Comentario", q.optString("Comentario"));
        if (withContest) {
            o.put("Id_concurso", String.valueOf(contestId()));
        }
        for (String key : new String[] {"Id_categoria", "Pregunta", "Pregunta_id", "Respuesta1", "Respuesta2",
                "RespuestaCorrecta", "Id_Resp1", "Id_Resp2", "Id_RespCorrect"}) {
            o.put(key, q.get(key));
        }
        return o;
    }

    private Round openRound(User u) {
        // The last round is reused while open; a closed or missing one is replaced by a new round.
        if (u.rounds.isEmpty() || u.rounds.get(u.rounds.size() - 1).closed) {
            u.rounds.add(new Round());
        }
        return u.rounds.get(u.rounds.size() - 1);
    }

    private String previousSession(User u) throws JSONException {
        // Only the last round is looked at; older open rounds are never reported.
        Round r = u == null || u.rounds.isEmpty() ? null : u.rounds.get(u.rounds.size() - 1);
        if (r == null || !r.unfinished()) {
            return new JSONObject().put("MsgDescp", "No tiene sesion previa").toString();
        }
        JSONArray list = new JSONArray();
        for (Asked a : r.asked) {
            // Id_Resp_Selec is 0 for a question not answered yet.
            list.put(questionJson(a.question, true).put("Id_Resp_Selec", a.chosen));
        }
        return new JSONObject().put("MsgDescp", "Ya tenia sesion iniciada").put("LstPregSesion", list).toString();
    }

    private String handOutQuestions(JSONObject in) throws JSONException {
        User u = user(in.optInt("Id_usuario", -1));
        if (u == null || !contestOpen || in.optInt("Id_concurso") != contestId()) {
            return new JSONObject().put("MsgDescp", "No hay Concurso disponible").put("LstPregSesion", new JSONArray()).toString();
        }
        Round r = openRound(u);
        List<JSONObject> order = new ArrayList<>();
        // Questions not yet in this round come first: those never answered right, then those
        // answered right before, each group in seed order.
        for (boolean answeredBefore : new boolean[] {false, true}) {
            for (JSONObject q : questions) {
                boolean inRound = r.asked.stream().anyMatch(a -> a.question == q);
                if (!inRound && u.answeredRight.contains(q.getInt("Pregunta_id")) == answeredBefore) {
                    order.add(q);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < in.optInt("NPreguntas"); i++) {
            // Past the end of order the whole pool is reused from its start: with 10 questions, 4
            // already in the round and NPreguntas 8, order holds 6, and positions 6 and 7 take
            // pool questions 0 and 1, even if they repeat.
            JSONObject q = i < order.size() ? order.get(i) : questions.get((i - order.size()) % questions.size());
            // Each handed-out question joins the round unanswered, which VerificaSesion and
            // GetBoleto read later.
            r.asked.add(new Asked(q));
            list.put(questionJson(q, true));
        }
        return new JSONObject().put("MsgDescp", "Preguntas Normales").put("LstPregSesion", list).toString();
    }

    private String recordAnswer(JSONObject in) throws JSONException {
        User u = user(in.optInt("Id_Participante", -1));
        int id = in.optInt("Id_pregunta", -1);
        JSONObject q = questions.stream().filter(x -> x.optInt("Pregunta_id") == id).findFirst().orElse(null);
        if (u == null || q == null) {
            return JSONObject.quote("Usuario o pregunta no valido");
        }
        Round r = openRound(u);
        // The answer fills the first unanswered entry of that question; if none is found, for
        // example after the round was closed, a new entry is added to the open round.
        Asked a = r.asked.stream().filter(x -> x.question == q && x.chosen == 0).findFirst().orElse(null);
        if (a == null) {
            a = new Asked(q);
            r.asked.add(a);
        }
        // org.json's getInt also accepts a numeric string; a missing value throws and becomes 400.
        a.chosen = in.getInt("Id_Respuesta"); // a string in one caller, an int in the other
        a.acierto = in.optInt("User_acierto");
        a.error = in.optInt("User_error");
        a.like = in.optInt("User_like");
        a.right = a.chosen == q.getInt("Id_RespCorrect");
        if (a.right) {
            u.answeredRight.add(id);
        }
        return JSONObject.quote("Respuesta registrada");
    }

    private String ticket(User u, int contestId) throws JSONException {
        String folio = "";
        // Only the user's last round can earn a ticket.
        Round r = u == null || u.rounds.isEmpty() ? null : u.rounds.get(u.rounds.size() - 1);
        if (r != null && contestOpen && contestId == contestId()) {
            // A round gets at most one folio: the contest prefix and the counter padded to five
            // digits, so the third ticket ends in "00003".
            if (r.folio == null && r.right() >= 6) {
                r.folio = contest.getString("PrefijoFolio") + String.format("%05d", ++lastFolio);
                tickets.put(r.folio, new Ticket(r.folio, u));
                folio = r.folio;
            }
            // The round closes whether or not a ticket was issued, so more answers start a new
            // round.
            r.closed = true;
        }
        // An empty Folio means no ticket was issued.
        return new JSONObject().put("Folio", folio).toString();
    }

    private List<Ticket> ticketsOf(User u) {
        // A null user owns no ticket, so it gets an empty list.
        return tickets.values().stream().filter(t -> t.owner == u).collect(Collectors.toList());
    }

    private String notification(User u, String op, int id) {
        JSONObject n = u == null ? null : u.notes.stream().filter(x -> x.optInt("IdNotificacion") == id).findFirst().orElse(null);
        if (n == null) {
            return JSONObject.quote("Notificacion no encontrada");
        }
        // EliminarMsg removes the notification; MsgLeido only marks it read, and repeating it
        // changes nothing.
        if (op.equals("EliminarMsg")) {
            u.notes.remove(n);
            return JSONObject.quote("Mensaje eliminado");
        }
        try {
            n.put("Status", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return JSONObject.quote("Mensaje leido");
    }

    private String history(User u) throws JSONException {
        List<Ticket> own = ticketsOf(u);
        // A user with neither participations nor tickets gets an empty history instead of one
        // entry with zeros.
        if (u == null || (u.participations == 0 && own.isEmpty())) {
            return "[]";
        }
        JSONArray list = new JSONArray();
        for (Ticket t : own) {
            list.put(new JSONObject().put("Folio", t.folio).put("Ganador", t.winner));
        }
        // Fallos trusts the app's User_error flag rather than the server's own right flag, over
        // all rounds.
        long misses = u.rounds.stream().flatMap(r -> r.asked.stream()).filter(a -> a.error == 1).count();
        return new JSONArray().put(new JSONObject().put("BolConsecutivo", own.size()).put("Concurso", contestId())
                .put("Fallos", misses).put("Intentos", u.participations)
                .put("FechaInicio", contest.getString("FechaInicio")).put("FechaFin", contest.getString("FechaFin"))
                .put("NombreConcurso", contest.getString("Nombre")).put("ListBoletoGanado", list)).toString();
    }

    private String linkFacebook(User u, String facebookId) {
        if (u == null || facebookId == null || facebookId.isEmpty() || facebookId.equals("null")) {
            return JSONObject.quote("Usuario o id de Facebook no valido");
        }
        // Linking moves the id: any other user holding it loses it first.
        users.stream().filter(x -> facebookId.equals(x.facebookId)).forEach(x -> x.facebookId = null);
        u.facebookId = facebookId;
        return JSONObject.quote("Usuario asociado");
    }

    private String friends(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        // Entries follow the order of FaceIds, one per user with a matching id; unknown ids add
        // nothing and a missing array gives [].
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String id = ids.getString(i);
            for (User f : users) {
                if (id.equals(f.facebookId)) {
                    String name = profileText(f, "UMovil_Nombre");
                    list.put(new JSONObject().put("NombreUsuario", name == null ? f.name : name)
                            .put("TotBoletos", ticketsOf(f).size()).put("TotParticipa", f.participations)
                            .put("NombreConcurso", contest.getString("Nombre")));
                }
            }
        }
        return list.toString();
    }

    private String claim(JSONObject in) throws JSONException {
        Ticket t = tickets.get(in.optString("FolioBoleto").trim());
        User u = user(in.optInt("IdUsuario", -1));
        String email = u == null ? null : profileText(u, "UMovil_eMail");
        // Every check must pass: prize period open, ticket owned by this user and drawn as winner,
        // password exact, and e-mail trimmed and compared ignoring case.
        if (!prizePeriodOpen || t == null || t.owner != u || !t.winner || !u.password.equals(in.optString("PasswordUsr"))
                || email == null || !email.equalsIgnoreCase(in.optString("EmailUsr").trim())) {
            return new JSONObject().put("Comentario", "Usuario no valido o incorrecto").toString();
        }
        // A repeated claim is rejected only after the same checks pass.
        if (t.claimed) {
            return new JSONObject().put("Comentario", "Boleto ya reclamado").toString();
        }
        t.claimed = true;
        // Claims take pool questions in turn across all tickets: the first claim gets question 0,
        // the second question 1, wrapping at the pool's end.
        t.question = questions.get(claims++ % questions.size());
        return questionJson(t.question, false).toString();
    }
}
