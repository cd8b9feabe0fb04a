package com.valdavio.littleant.modle;

import java.io.Serializable;

public class TopicVoice implements Serializable {
    private static final long serialVersionUID = 1L;
}
