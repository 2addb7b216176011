<%@ page contentType="text/html;charset=UTF-8" isELIgnored="false" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title></title>
<script src="${pageContext.request.contextPath}/js/jes-table.js"></script>
</head>
<body>
<iframe name="downloadFrame" style="display:none"></iframe>
<script>
${content}
</script>
</body>
</html>
