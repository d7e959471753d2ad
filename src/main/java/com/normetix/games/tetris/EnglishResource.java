package com.normetix.games.tetris;

import java.util.Hashtable;

/**
 * Maps message keys to display text and resource keys to paths relative to the code base.
 * GameApplet also uses these paths as data.jar entry names and cache keys.
 */
public class EnglishResource extends Hashtable {
    public EnglishResource() {
        this.put("LOADING", "Loading...");
        this.put("PRESSKEY", "Press a key");
        this.put("TOSTART", "to start!");
        this.put("GAME", "Game");
        this.put("OVER", "Over!");
        
        this.put("IMAGEPIECES", "images/tetris/pieces.gif");
        this.put("IMAGEFIELDBACK", "images/tetris/back.gif");
        this.put("IMAGEBACKGROUND", "images/tetris/background.gif");
        this.put("IMAGESOUND", "images/tetris/sound.gif");
        
        this.put("SOUNDDROP", "sound/tetris/drop.au");
        this.put("SOUNDSINGLE", "sound/tetris/single.au");
        this.put("SOUNDDOUBLE", "sound/tetris/double.au");
        this.put("SOUNDTRIPLE", "sound/tetris/triple.au");
        this.put("SOUNDQUAD", "sound/tetris/quad.au");
        this.put("SOUNDROTATE", "sound/tetris/rotate.au");
        this.put("SOUNDDUMMY", "sound/tetris/dummy.au");
    }
}
