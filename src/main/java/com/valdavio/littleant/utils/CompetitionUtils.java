package com.valdavio.littleant.utils;

/** The class competition now running, if any; messages sent meanwhile carry it. */
public class CompetitionUtils {
    private static final CompetitionUtils INSTANCE = new CompetitionUtils();
    private Object mCompetition;

    public static CompetitionUtils getInstance() {
        return INSTANCE;
    }

    public boolean isCompetitionMode() {
        return mCompetition != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCompetition() {
        return (T) mCompetition;
    }
}
