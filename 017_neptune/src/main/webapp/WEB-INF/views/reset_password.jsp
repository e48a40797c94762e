<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Reset password page, opened from the mailed link (or after an expired password) with its token. The form goes
     to the portal's reset password servlet (method resetPassword), which answers "success", "invalid" (token),
     "error" or the password validation messages. Success and an invalid token end on the login page. --%>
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
.tip { font-size: 12px; color: #555; margin-bottom: 8px; }
input[type=text], input[type=password] { width: 100%; box-sizing: border-box; margin-bottom: 8px; padding: 4px; }
</style>
</head>
<body>
<div class="page">
<h2><c:out value="${resetPasswordTab}"/></h2>
<c:if test="${not empty passwordExpiredTip}">
    <div id="passwordExpiredTip" class="message info"><c:out value="${passwordExpiredTip}"/></div>
</c:if>
<p id="resetPasswordTip"><c:out value="${resetPasswordTip}"/></p>

<div id="result" class="message error" hidden></div>
<div hidden>
    <span id="accountErrorMessage"><c:out value="${accountErrorMessage}"/></span>
    <span id="unknowErrorMessage"><c:out value="${unknowErrorMessage}"/></span>
    <span id="passwordNotMatchErrorMessage"><c:out value="${passwordNotMatchErrorMessage}"/></span>
</div>

<form id="resetPasswordForm" method="get" action="/portal/resetPassword">
    <input type="hidden" name="method" value="resetPassword">
    <input type="hidden" name="token" value="<c:out value='${token}'/>">
    <label for="username"><c:out value="${usernameInput}"/></label>
    <input type="text" id="username" name="username" value="<c:out value='${userName}'/>" readonly>
    <label for="password"><c:out value="${newPasswordInput}"/></label>
    <input type="password" id="password" name="password" autofocus>
    <div id="passwordRuleTip" class="tip"><c:out value="${passwordRuleTip}"/></div>
    <label for="confirmPassword"><c:out value="${confirmNewPasswordInput}"/></label>
    <input type="password" id="confirmPassword">
    <input type="submit" id="submit" value="OK">
</form>
</div>
<script>
(function() {
    function text(id) {
        return document.getElementById(id).textContent;
    }
    var messages = {
        error: text("accountErrorMessage"),
        unknown: text("unknowErrorMessage"),
        notMatch: text("passwordNotMatchErrorMessage")
    };
    var redirectLogin = "<c:url value='/redirectLogin'/>";
    var form = document.getElementById("resetPasswordForm");
    var result = document.getElementById("result");
    function show(text) {
        result.textContent = text;
        result.hidden = false;
    }
    form.onsubmit = function() {
        if (document.getElementById("password").value != document.getElementById("confirmPassword").value) {
            show(messages.notMatch);
            return false;
        }
        var xhr = new XMLHttpRequest();
        xhr.open("GET", form.getAttribute("action") + "?" + new URLSearchParams(new FormData(form)).toString());
        xhr.onload = function() {
            var answer = xhr.status == 200 ? xhr.responseText : "";
            if (answer == "success" || answer == "invalid") {
                window.location = redirectLogin + "?resetPasswordResponse=" + answer;
            } else if (answer == "error") {
                show(messages.error);
            } else if (answer != "") {
                // the password validation messages
                show(answer);
            } else {
                show(messages.unknown);
            }
        };
        xhr.onerror = function() {
            show(messages.unknown);
        };
        xhr.send();
        return false;
    };
})();
</script>
</body>
</html>
