/*
 * Turns one line of logcat threadtime output (date and time, pid, tid, priority letter, tag,
 * colon, message) into an object. parseLog is the only way to build one: it matches the whole line
 * against a single regular expression, converts each captured group, and returns null instead of
 * throwing when anything fails.
 */
package com.android.frameworks.gofservicetests.utils.log;

import android.os.LocaleList;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadtimeLog {

    /**
     * Anchored at both ends, so any extra text before the date fails the match. The tag takes
     * either exactly seven non-space characters, each optionally followed by whitespace, or a run
     * of non-space characters. For example, "ABCDEFG :" gives the tag "ABCDEFG ". At least one
     * whitespace must follow the colon.
     */
    private static final Pattern PATTERN_LOG =
            Pattern.compile(
                    String.format(
                            "^(?<%s>%s)\\s+(?<%s>%s)\\s+(?<%s>%s)\\s+(?<%s>%s)\\s+((?<%s>%s)\\:)\\s+(?<%s>%s)$",
                            "datetime",
                            "[0-9]{2}[-][0-9]{2}\\s[0-9]{2}\\:[0-9]{2}\\:[0-9]{2}\\.[0-9]{3}",
                            "pid",
                            "[0-9]{1,5}",
                            "tid",
                            "[0-9]{1,5}",
                            "priority",
                            "[V|D|I|W|E|F|S]",
                            "tag",
                            "(\\S\\s*){7}|\\S+",
                            "msg",
                            ".*"));
    /**
     * The date has no year, so parsing uses the year current when the class loads. A 02-29 line in
     * a non-leap year then fails and parseLog returns null.
     */
    private static DateTimeFormatter DATE_FORMATTER =
            new DateTimeFormatterBuilder()
                    .appendPattern("MM-dd HH:mm:ss.SSS")
                    .parseDefaulting(ChronoField.YEAR, LocalDateTime.now().getYear())
                    .toFormatter(LocaleList.getDefault().get(0));

    private LocalDateTime mDateTime;
    private LogPriority mPriority;
    private int mPid;
    private int mTid;
    private String mTag;
    private String mMessage;
    private String mRaw;

    private ThreadtimeLog(
            LocalDateTime dateTime,
            int pid,
            int tid,
            LogPriority priority,
            String tag,
            String message,
            String raw) {
        mDateTime = dateTime;
        mPriority = priority;
        mPid = pid;
        mTid = tid;
        mTag = tag;
        mMessage = message;
        mRaw = raw;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Trimmed because the seven-character tag form can keep whitespace that sits before the colon.
     */
    public String getTag() {
        return mTag.trim();
    }

    /**
     * Returns null for a line that does not match. The catch also returns null for any exception
     * during conversion, such as an impossible date like 13-40 or a null line.
     */
    public static ThreadtimeLog parseLog(String line) {
        try {
            Matcher m = PATTERN_LOG.matcher(line);
            if (!m.matches()) return null;
            return new ThreadtimeLog(
                    LocalDateTime.parse(m.group("datetime"), DATE_FORMATTER),
                    Integer.parseInt(m.group("pid")),
                    Integer.parseInt(m.group("tid")),
                    LogPriority.valueOf(m.group("priority")),
                    m.group("tag"),
                    m.group("msg"),
                    line);
        } catch (Exception ex) {
            return null;
        }
    }
}
