<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="com.sysavio.neptune.i18n.common.I18nVariableJavascriptGenerator" %><!DOCTYPE html>
<%-- Host page of the portal's GWT module (portal.nocache.js, compiled into this folder). --%>
<html>
<head>
<meta charset="UTF-8">
<title>Content Management System</title>
<link rel="stylesheet" type="text/css" href="neptune_framework/css/neptune_framework.css">
<script type="text/javascript">
<%
    // The message bundles of the request's locale, as the dictionaries the client's dynamic
    // message bundle reads ("<group>_<locale>", "allLocaleMap", "setting_mapping_dictionary").
    // The default locale has no bundles: the client uses its built-in texts.
    try {
        I18nVariableJavascriptGenerator generator = new I18nVariableJavascriptGenerator();
        for (String bundle : generator.getResourceBundleJson()) {
            if (bundle.endsWith("}")) {
                out.println(bundle + ";");
            }
        }
        String locales = generator.getAvaiableLocaleJson();
        if (locales.endsWith("}")) {
            out.println(locales + ";");
        }
        String settingBundles = generator.getNeptuneSettingBundleNamesJson();
        if (settingBundles.endsWith("}")) {
            out.println(settingBundles + ";");
        }
    } catch (Exception e) {
        log("Failed to write the message bundles of the host page", e);
    }
%>
</script>
<script type="text/javascript" src="portal.nocache.js"></script>
</head>
<body>
<noscript>The portal needs JavaScript.</noscript>
</body>
</html>
