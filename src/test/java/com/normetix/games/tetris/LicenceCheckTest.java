package com.normetix.games.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LicenceCheckTest {
    private void refusedTo(String page, String... parameters) throws Exception {
        Tetris tetris = Hosted.host(parameters);
        Hosted.started(tetris);
        assertTrue(Hosted.printed().contains("showDocument: " + page + " in "));
        Thread.sleep(300);
        assertTrue("still on the loading screen", tetris.loading);
        assertEquals("no panels, no game thread", 0, tetris.getComponentCount());
    }

    @Test
    public void theUnlicensedPageIsSentToTheAccessControlUrl() throws Exception {
        refusedTo("http://localhost/denied", "acurl=http://localhost/denied");
        refusedTo("http://www.portal.example/");
    }
}
