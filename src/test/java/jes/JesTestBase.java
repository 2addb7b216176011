/*
 * Base class for integration tests that drive the web layer through MockMvc and check the effects
 * with a JdbcTemplate. Subclasses build requests with req or postReq, which always send an f
 * parameter. They run the requests with body and read or clean up rows through jdbc.
 */
package jes;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit.jupiter.SpringExtension;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import jes.stub.SignInFilter;
import jes.subsystem.s.JdbcSupportDAO;

/**
 * The real application context (applicationContext.xml) on the MariaDB database that scripts/db.sh starts, with the
 * filters web.xml puts before the DispatcherServlet; each request is signed in as admin by the stand-in.
 */
@ExtendWith(SpringExtension.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class JesTestBase {
    @Autowired
    protected WebApplicationContext wac;
    protected MockMvc mvc;
    protected JdbcTemplate jdbc;

    /**
     * Runs before each test, so every test gets a MockMvc built with the same filter chain.
     */
    @BeforeEach
    void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(wac)
                .addFilters(new CharacterEncodingFilter("UTF-8", true), new SignInFilter()).build();
        // jdbc comes from JdbcSupportDAO's static accessor rather than by injection.
        jdbc = JdbcSupportDAO.getJdbcTemplate();
    }

    /** A GET request for url with its f value and further name/value pairs. */
    protected static MockHttpServletRequestBuilder req(String url, String f, String... params) {
        // url is given without its leading slash, and this adds it.
        return withParams(get("/" + url).param("f", f), params);
    }

    protected static MockHttpServletRequestBuilder postReq(String url, String f, String... params) {
        return withParams(post("/" + url).param("f", f), params);
    }

    protected static MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder b, String... params) {
        // Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            b.param(params[i], params[i + 1]);
        }
        return b;
    }

    protected String body(MockHttpServletRequestBuilder b) throws Exception {
        // The status is not checked; only the body text is returned.
        return mvc.perform(b).andReturn().getResponse().getContentAsString();
    }
}
