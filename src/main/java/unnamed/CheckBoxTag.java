package unnamed;

/**
 * Tag of a preference-backed check box: the preference key and the loaded state.
 */
final class CheckBoxTag {
    final Object key;
    final Object value;

    CheckBoxTag(String key, Boolean value) {
        this.key = key;
        this.value = value;
    }
}
