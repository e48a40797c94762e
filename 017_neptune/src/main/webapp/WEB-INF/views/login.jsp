<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Login page of the provider. The form posts to the Spring Security login (j_username, j_password). --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Log In<c:if test="${not empty environmentNameTitle}"> - <c:out value="${environmentNameTitle}"/></c:if></title>
<style>
body { font-family: Arial, Helvetica, sans-serif; font-size: 14px; margin: 0; }
.page { width: 360px; margin: 60px auto; }
.environment { font-weight: bold; margin-bottom: 12px; }
.message { padding: 6px; margin-bottom: 10px; border: 1px solid #ccc; }
.error { color: #b00; border-color: #b00; }
.info { color: #060; border-color: #060; }
input[type=text], input[type=password], select { width: 100%; box-sizing: border-box; margin-bottom: 8px; padding: 4px; }
.disclaimer, .footer { margin-top: 16px; font-size: 12px; color: #555; }
</style>
</head>
<body>
<div class="page">

<c:if test="${not empty environmentName}">
    <div id="environmentName" class="environment" title="<c:out value='${environmentNameTitle}'/>"><c:out value="${environmentName}"/></div>
</c:if>

<div id="unsupportedBrowser" class="message error" data-supported="<c:out value='${supportedBrowser}'/>" hidden><c:out value="${unsupported_browser_message}"/></div>
<div id="sessionTimeout" class="message info" hidden><c:out value="${sessionTimeoutMessage}"/></div>

<c:if test="${not empty tokenInvaildMessage}">
    <div id="tokenInvalid" class="message error"><c:out value="${tokenInvaildMessage}"/></div>
</c:if>
<c:if test="${not empty passwordResetSuccess}">
    <div id="passwordResetSuccess" class="message info"><c:out value="${passwordResetSuccess}"/></div>
</c:if>
<c:choose>
    <c:when test="${sessionScope.userLocked}">
        <div id="loginError" class="message error"><c:out value="${lockoutMessage}"/></div>
    </c:when>
    <c:when test="${param.authentication_error == 'true'}">
        <div id="loginError" class="message error"><c:out value="${loginFailedMessage}"/></div>
    </c:when>
</c:choose>

<form id="loginForm" method="post" action="<c:url value='/login.do'/>">
    <input type="text" id="j_username" name="j_username" placeholder="<c:out value='${usernamePlaceholder}'/>" autofocus>
    <input type="password" id="j_password" name="j_password" placeholder="<c:out value='${passwordPlaceholder}'/>">
    <c:if test="${not empty param.bookmark}">
        <input type="hidden" name="bookmark" value="<c:out value='${param.bookmark}'/>">
    </c:if>
    <input type="submit" id="login" name="login" value="Log In">
</form>

<p>
<c:choose>
    <c:when test="${emailServerConfigured}">
        <a id="forgotPassword" href="<c:url value='/forgotPassword'/>"><c:out value="${forgotPasswordLinkTip}"/></a>
    </c:when>
    <c:otherwise>
        <span id="forgotPassword" title="<c:out value='${emailServerUnavailableError}'/>"><c:out value="${forgotPasswordLinkTip}"/></span>
    </c:otherwise>
</c:choose>
</p>

<form id="localeForm" method="get" action="<c:url value='/login'/>">
    <select id="locale" name="locale" onchange="this.form.submit()">
        <c:forEach var="entry" items="${localeMap}">
            <option value="<c:out value='${entry.key}'/>" <c:if test="${entry.key == cookie.locale.value}">selected</c:if>><c:out value="${entry.value}"/></option>
        </c:forEach>
    </select>
</form>

<c:if test="${not empty disclaimer}">
    <div id="disclaimer" class="disclaimer"><c:out value="${disclaimer}"/></div>
</c:if>

<div class="footer">
    <div id="version"><c:out value="${cmsVersion}"/></div>
    <div id="copyright"><c:out value="${copyright}"/></div>
    <div id="trademark"><c:out value="${trademark}"/></div>
</div>

</div>
<script>
// supportedBrowser is "{agent:lowestMajorVersion,...}"; the browser is supported when its user agent names
// one of the agents with at least that version.
(function() {
    var message = document.getElementById("unsupportedBrowser");
    var supported = message.getAttribute("data-supported");
    var re = /([^{},:]+):([0-9]+)/g, m, ok = false;
    while ((m = re.exec(supported)) !== null) {
        var v = new RegExp(m[1] + "/([0-9]+)").exec(navigator.userAgent);
        if (v && parseInt(v[1], 10) >= parseInt(m[2], 10)) {
            ok = true;
        }
    }
    if (!ok && supported.length > 2) {
        message.hidden = false;
    }
})();
</script>
</body>
</html>
