/*
 * Starts the whole converter under Spring Boot, pointed at the sample package, schema and
 * taxonomy, and drives one check through its HTTP endpoints: start twice, poll progress, read the
 * log, then stop. The static block builds the package zip that the -p argument names.
 */
package ru.dalvibex.xbrlcsvconverter;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * A finished check exits the JVM 10 s later, so this class stays quick.
 */
@SpringBootTest(args = {"-p", "target/sample.zip", "-s", "../sample/schema.json", "-x", "../sample/taxonomy"})
@AutoConfigureMockMvc
class XbrlcsvControllerTest {

    static {
        // Zips the sample package folder with the JDK jar tool: cfM creates the file with no
        // manifest, and -C makes entry paths relative to that folder.
        ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cfM", "target/sample.zip", "-C", "../sample/package", ".");
    }

    @Autowired
    MockMvc mvc;

    @Test
    void runsCheckThroughEndpoints() throws Exception {
        mvc.perform(get("/xbrl-csv/start")).andExpect(status().isOk());
        // A second start while the check runs must not start another one.
        mvc.perform(get("/xbrl-csv/start")).andExpect(status().isOk());
        // Polls every 100 ms, at most 100 times (about 10 s), until the progress JSON contains run
        // false and interrupt true. The loop ends either way, so the asserts below fail if that
        // state is never reached.
        for (int i = 0; i < 100 && !mvc.perform(get("/xbrl-csv/progress")).andReturn().getResponse()
                .getContentAsString().contains("\"run\":false,\"interrupt\":true"); i++) {
            Thread.sleep(100);
        }
        mvc.perform(get("/xbrl-csv/progress"))
                .andExpect(jsonPath("$.status").value("DONE"))
                .andExpect(jsonPath("$.totalRowsChecked").value(6))
                .andExpect(jsonPath("$.errorsCount").value(3));
        // The log must hold a table fault for column cash and row 4, plus exactly one finish
        // message that reports 3 errors.
        mvc.perform(get("/xbrl-csv/log"))
                .andExpect(jsonPath("$[?(@.techMessage == false)].valueHeader").value(hasItem("cash")))
                .andExpect(jsonPath("$[?(@.techMessage == false)].rowNumber").value(hasItem("4")))
                .andExpect(jsonPath("$[?(@.message == 'Проверка завершена, ошибок: 3')]", hasSize(1)));
        mvc.perform(get("/xbrl-csv/stop")).andExpect(status().isOk());
    }
}
