location.href = "PRISARIO_URL";
