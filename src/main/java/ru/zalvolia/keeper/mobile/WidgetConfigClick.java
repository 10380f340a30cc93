/*
 * A WidgetConfig subclass with no changes, started by WidgetMenu's settings entry.
 */
package ru.zalvolia.keeper.mobile;

public class WidgetConfigClick extends WidgetConfig {
}
