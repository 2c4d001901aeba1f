/*
 * Inherits all of MainWidget's behaviour, including its shared static alarm state.
 */
package cz.garberix.jakub.clockq.widget;

public class MainWidgetLarge extends MainWidget {
}
