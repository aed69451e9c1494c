package com.br.daldatia.viewholders;

import io.github.rockerhieu.emojicon.EmojiconEditText;

/**
 * Receives the submitted text together with the input field it came from.
 */
public interface EmojiSubmitListener {

    // Recebe um texto e o campo EmojiconEditText correspondente
    void submit(String text, EmojiconEditText input);

}
