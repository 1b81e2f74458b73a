/*
 * Immutable value for one rule row: every field is final and set once by the constructor, and the
 * timestamps stay as the server's strings without parsing.
 */
package z4;

/**
 * One rule of a game type, as get_rules.php returns it; ruleText may hold HTML.
 */
public class Rule {
    public final int id;
    public final String ruleText;
    public final String category;
    public final String createdAt;
    public final String updatedAt;

    public Rule(int id, String ruleText, String category, String createdAt, String updatedAt) {
        this.id = id;
        this.ruleText = ruleText;
        this.category = category;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
}
