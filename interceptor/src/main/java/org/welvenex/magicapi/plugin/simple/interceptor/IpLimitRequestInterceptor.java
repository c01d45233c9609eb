/*
 * Filters API requests by client IP before the handler runs. It uses comma-separated whitelist and
 * blacklist strings bound from properties under magic-api.api-iplimit, and the bean is registered
 * when enable is true or absent. Loopback clients pass first, then the blacklist is checked, then
 * the whitelist. A rejection returns a JsonBean with code 100 and a message; otherwise the default
 * RequestInterceptor preHandle result is returned.
 */
package org.welvenex.magicapi.plugin.simple.interceptor;

import jakarta.annotation.PostConstruct;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.welvenex.magicapi.core.interceptor.RequestInterceptor;
import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.model.JsonBean;
import org.welvenex.magicapi.core.servlet.MagicHttpServletRequest;
import org.welvenex.magicapi.core.servlet.MagicHttpServletResponse;
import org.welvenex.magicapi.utils.IpUtils;
import org.welvenex.script.MagicScriptContext;

@Component
@ConfigurationProperties("magic-api.api-iplimit")
@ConditionalOnProperty(prefix = "magic-api.api-iplimit", name = "enable", havingValue = "true", matchIfMissing = true)
public class IpLimitRequestInterceptor implements RequestInterceptor {
    // 插件开启描述+关闭方式+具体配置参数描述

    public static final String START_PLUGIN_LOG_MSG = "已开启[{}]," +
            "如需关闭[{}]," +
            "插件配置信息:[{}]";
    private static final Logger log = LoggerFactory.getLogger(IpLimitRequestInterceptor.class);

    /**
     * 白名单
     * 多个白名单请用逗号分隔
     */
    private String whitelist;
    /**
     * 黑名单
     * 多个黑名单请用逗号分隔
     */
    private String blacklist;

    @PostConstruct
    public void initIpLimitRequestInterceptor() {
        // Logs a fixed startup notice that names the disabling property; the configured list
        // values are not included.
        log.info(START_PLUGIN_LOG_MSG, "接口IP白名单", "magic-api.api-iplimit.enable=false",
                "magic-api.api-iplimit.whitelist=ip地址逗号分隔");
    }

    @Override
    public Object preHandle(ApiInfo api, MagicScriptContext context, MagicHttpServletRequest request, MagicHttpServletResponse response) throws Exception {
        // 获取请求的真实ip
        String ip = IpUtils.getRealIP(request.getRemoteAddr(), request::getHeader, null);
        // 如果本机访问，可默认白名单通过
        if (Objects.equals("127.0.0.1", ip) || Objects.equals("0:0:0:0:0:0:0:1", ip)) {
            return true;
        }
        // Blacklist is tested first, so an IP in both lists is rejected as blacklisted.
        if (isIpInBlacklist(ip)) {
            return new JsonBean<>(100, String.format("IP:[%s] 访问URL:[%s] 被拒绝，位于黑名单中", ip, api.getPath()));
        } else if (whitelist != null && !whitelist.isEmpty() && !ObjectUtils.containsElement(StringUtils.tokenizeToStringArray(whitelist, ","), ip)) {
            return new JsonBean<>(100, String.format("IP:[%s] 访问URL:[%s] 被拒绝，未在白名单中", ip, api.getPath()));
        } else {
            return RequestInterceptor.super.preHandle(api, context, request, response);
        }
    }

    /**
     * A null or empty blacklist blocks nothing; the string is re-split on every call, so setter
     * changes apply to the next request.
     */
    private boolean isIpInBlacklist(String ip) {
        return blacklist != null && !blacklist.isEmpty() && ObjectUtils.containsElement(StringUtils.tokenizeToStringArray(blacklist, ","), ip);
    }

    public String getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }

    public String getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }
}
