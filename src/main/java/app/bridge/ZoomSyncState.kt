package app.bridge
