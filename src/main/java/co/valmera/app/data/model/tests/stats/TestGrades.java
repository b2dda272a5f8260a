package co.valmera.app.data.model.tests.stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The grades a result falls in, best first, as the server names them.
 */
public final class TestGrades {
    private static final List<String> NAMES = Arrays.asList("A", "B", "C", "D", "E");

    private TestGrades() {
    }

    public static List<String> getGradeNames() {
        return NAMES;
    }

    /**
     * The count of students in each grade, in the order of getGradeNames.
     */
    public static List<Integer> getGradeValues(Map<String, Integer> grades) {
        List<Integer> values = new ArrayList<>();
        for (String name : NAMES) {
            Integer count = grades.get(name);
            values.add(count == null ? 0 : count);
        }
        return values;
    }
}
