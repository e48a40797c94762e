<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Forgot password page. The form goes to the portal's reset password servlet (method sendEmail), which mails
     a reset link and answers "success" or "error". --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${resetPasswordTab}"/></title>
<style>
body { font-family: Arial, Helvetica, sans-serif; font-size: 14px; margin: 0; }
.page { width: 360px; margin: 60px auto; }
.message { padding: 6px; margin-bottom: 10px; border: 1px solid #ccc; }
.error { color: #b00; border-color: #b00; }
.info { color: #060; border-color: #060; }
input[type=text] { width: 100%; box-sizing: border-box; margin-bottom: 8px; padding: 4px; }
</style>
</head>
<body>
<div class="page">
<h2><c:out value="${resetPasswordTab}"/></h2>
<p id="resetPasswordTip"><c:out value="${resetPasswordTip}"/></p>

<div id="result" class="message" hidden></div>
<div hidden>
    <span id="emailSentMessage"><c:out value="${emailSentMessage}"/></span>
    <span id="accountErrorMessage"><c:out value="${accountErrorMessage}"/></span>
    <span id="unknowErrorMessage"><c:out value="${unknowErrorMessage}"/></span>
</div>

<form id="forgotPasswordForm" method="get" action="/portal/resetPassword">
    <input type="hidden" name="method" value="sendEmail">
    <label for="account"><c:out value="${usernameOrEmail}"/></label>
    <input type="text" id="account" name="account" autofocus>
    <input type="submit" id="submit" value="OK">
</form>
<p><a id="backToLogin" href="<c:url value='/login'/>">Log In</a></p>
</div>
<script>
(function() {
    function text(id) {
        return document.getElementById(id).textContent;
    }
    var messages = {
        success: text("emailSentMessage"),
        error: text("accountErrorMessage"),
        unknown: text("unknowErrorMessage")
    };
    var form = document.getElementById("forgotPasswordForm");
    var result = document.getElementById("result");
    function show(text, ok) {
        result.textContent = text;
        result.className = "message " + (ok ? "info" : "error");
        result.hidden = false;
    }
    form.onsubmit = function() {
        var xhr = new XMLHttpRequest();
        xhr.open("GET", form.getAttribute("action") + "?" + new URLSearchParams(new FormData(form)).toString());
        xhr.onload = function() {
            var answer = xhr.status == 200 ? xhr.responseText : "";
            if (answer == "success") {
                show(messages.success, true);
            } else if (answer == "error") {
                show(messages.error, false);
            } else {
                show(messages.unknown, false);
            }
        };
        xhr.onerror = function() {
            show(messages.unknown, false);
        };
        xhr.send();
        return false;
    };
})();
</script>
</body>
</html>
