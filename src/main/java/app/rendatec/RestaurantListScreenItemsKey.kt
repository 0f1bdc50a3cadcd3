package app.rendatec
