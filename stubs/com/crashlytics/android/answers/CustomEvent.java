// Stand-in for Answers' CustomEvent (com.crashlytics.android.answers.CustomEvent): a named event.
package com.crashlytics.android.answers;

public class CustomEvent {
    final String mName;

    public CustomEvent(String name) {
        mName = name;
    }
}
