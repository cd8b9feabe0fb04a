package com.valdavio.littleant.modle;

/** Something that can be picked as a contact; Users is one. */
public interface Contact {
}
