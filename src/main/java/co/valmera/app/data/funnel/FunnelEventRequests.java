/*
 * Builds the Gson JSON bodies of funnel events: a lead wrapped under a "lead" key, and a flat
 * student event. Gson's addProperty records a null argument as a JSON null member, so whether it
 * reaches the body depends on how the tree is serialized.
 */
package co.valmera.app.data.funnel;

import com.google.gson.JsonObject;

/**
 * Bodies of the funnel events a student's actions send (BasePresenter.publishFunnelEvent). Null
 * values are left out.
 */
public final class FunnelEventRequests {

    private FunnelEventRequests() {
    }

    /**
     * For example, (7, "A", "IN", null, null) gives
     * {"lead":{"userId":7,"name":"A","country":"IN",...}}, with phone and email as nulls.
     */
    public static JsonObject createLeadEvent(Integer userId, String name, String country, String phone, String email) {
        JsonObject lead = new JsonObject();
        lead.addProperty("userId", userId);
        lead.addProperty("name", name);
        lead.addProperty("country", country);
        lead.addProperty("phone", phone);
        lead.addProperty("email", email);
        JsonObject event = new JsonObject();
        event.add("lead", lead);
        return event;
    }

    public static JsonObject createStudentEvent(Integer batchId, Integer courseId, Integer contentId, Integer eventType,
                                                Integer typeId, Integer orgId, String subEventType, String uuid) {
        // Unlike the lead, the eight fields sit at the top level, with the ids as JSON numbers and
        // subEventType and uuid as strings.
        JsonObject event = new JsonObject();
        event.addProperty("batchId", batchId);
        event.addProperty("courseId", courseId);
        event.addProperty("contentId", contentId);
        event.addProperty("eventType", eventType);
        event.addProperty("typeId", typeId);
        event.addProperty("orgId", orgId);
        event.addProperty("subEventType", subEventType);
        event.addProperty("uuid", uuid);
        return event;
    }
}
