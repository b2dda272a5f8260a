// Part of the stand-in for the app's backend (see StubServer): the CMS's question bank page
// (GET /cms/question-bank?start=<n>&end=<m>), which the app's CMS web view shows when a tutor
// makes a practice test from the bank: the bank's questions (TestRoutes', seed-tests.json) numbered
// start to end, and a button back to the tests' listing, which the page's script tells the app.
package co.valmera.stubs.server;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class QuestionBankPage {
    private final StubServer server;

    QuestionBankPage(StubServer server) {
        this.server = server;
    }

    void servePage(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        StringBuilder page = new StringBuilder("<html><body><h3>Question bank</h3>");
        int status = 200;
        try {
            int start = Integer.parseInt(query.get("start"));
            int end = Integer.parseInt(query.get("end"));
            synchronized (server) {
                JsonArray bank = server.store().getAsJsonArray("questionBank");
                if (start < 1 || end < start || end > bank.size()) {
                    throw new NumberFormatException("The bank holds questions 1 to " + bank.size());
                }
                page.append("<ol start=\"").append(start).append("\">");
                for (int i = start; i <= end; i++) {
                    page.append("<li>").append(bank.get(i - 1).getAsJsonObject().get("text").getAsString()).append("</li>");
                }
                page.append("</ol><button onclick='mobile.setTestState(\"TEST_LISTING_SCREEN\")'>Back to tests</button>");
            }
        } catch (NumberFormatException e) {
            status = 400;
            page.append("<p>No such questions: ").append(e.getMessage()).append("</p>");
        }
        StubServer.html(exchange, status, page.append("</body></html>").toString());
    }
}
