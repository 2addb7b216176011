<%@ page contentType="text/html;charset=UTF-8" isELIgnored="false" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title></title>
<script src="${pageContext.request.contextPath}/js/jes-table.js"></script>
</head>
<body>
<script>
${content}
</script>
<pre id="marked"></pre>
<script>
document.getElementById('marked').textContent = window.markedText || '';
</script>
</body>
</html>
