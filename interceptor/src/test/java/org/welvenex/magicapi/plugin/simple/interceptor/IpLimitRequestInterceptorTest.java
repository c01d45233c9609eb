/*
 * Tests the IP interceptor directly, without a server. call builds a mock request from a peer
 * address and an optional X-Forwarded-For header, then runs preHandle for an api at /hello. The
 * tests read null or true as "go on" and a JsonBean as a refusal. One interceptor instance is
 * reused within a test, so a later setWhitelist replaces the earlier list.
 */
package org.welvenex.magicapi.plugin.simple.interceptor;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockHttpServletRequest;
import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.model.JsonBean;
import org.welvenex.magicapi.core.servlet.MagicHttpServletRequest;

class IpLimitRequestInterceptorTest {

    IpLimitRequestInterceptor interceptor = new IpLimitRequestInterceptor();

    private Object call(String remoteAddr, String forwardedFor) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr(remoteAddr);
        if (forwardedFor != null) {
            request.addHeader("X-Forwarded-For", forwardedFor);
        }
        ApiInfo api = new ApiInfo();
        api.setPath("/hello");
        return interceptor.preHandle(api, null, new MagicHttpServletRequest(request), null);
    }

    @Test
    void whitelistLetsOnlyItsIpsThrough() throws Exception {
        interceptor.setWhitelist("10.0.0.7,10.0.0.8");
        assertThat(call("10.0.0.1", "10.0.0.9, 10.0.0.1")).isEqualTo(new JsonBean<>(100, "IP:[10.0.0.9] 访问URL:[/hello] 被拒绝，未在白名单中"));
        assertThat(call("10.0.0.1", "10.0.0.8")).isNull();
        interceptor.setWhitelist("10.0.0.12");
        assertThat(call("10.0.0.1", null)).isNotNull();
    }

    @Test
    void thisMachineIsLetThroughWhateverTheLists() throws Exception {
        interceptor.setWhitelist("10.0.0.7");
        interceptor.setBlacklist("127.0.0.1,0:0:0:0:0:0:0:1");
        // Loopback in both its IPv4 and IPv6 form gets true, even though it is blacklisted and
        // missing from the whitelist.
        assertThat(call("127.0.0.1", null)).isEqualTo(true);
        assertThat(call("0:0:0:0:0:0:0:1", null)).isEqualTo(true);
    }

    @Test
    void listsAreBoundAndEnableFalseLeavesTheInterceptorOut() {
        // ConfigurationPropertiesAutoConfiguration is needed so that the magic-api.api-iplimit
        // properties are bound to the whitelist and blacklist fields.
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, IpLimitRequestInterceptor.class))
                .withPropertyValues("magic-api.api-iplimit.whitelist=10.0.0.7", "magic-api.api-iplimit.blacklist=10.0.0.66");
        runner.run(context -> assertThat(context.getBean(IpLimitRequestInterceptor.class))
                .extracting("whitelist", "blacklist").containsExactly("10.0.0.7", "10.0.0.66"));
        // enable=false must keep the interceptor bean from being created at all.
        runner.withPropertyValues("magic-api.api-iplimit.enable=false")
                .run(context -> assertThat(context).doesNotHaveBean(IpLimitRequestInterceptor.class));
    }
}
