package com.valdavio.littleant.modle;

import java.sql.Timestamp;
import java.util.Map;

public class KnowledgeClassRecommend {
    private KnowledgePoint knowledgePoint;
    private Timestamp time;
    private Map tongji;

    public KnowledgePoint getKnowledgePoint() {
        return knowledgePoint;
    }

    public void setKnowledgePoint(KnowledgePoint knowledgePoint) {
        this.knowledgePoint = knowledgePoint;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Map getTongji() {
        return tongji;
    }

    public void setTongji(Map tongji) {
        this.tongji = tongji;
    }
}
